package com.talvotia.mtx.view;

/**
 * Three link kinds, with no data attached to any of them.
 */
public enum LinkType {
    LINK_TYPE,
    MENTION_TYPE,
    SELF
}
