package com.talvotia.mtx.view;

/**
 * The two states of an expandable view: expanded or contracted.
 */
public enum StatusType {

	STATUS_EXPAND, STATUS_CONTRACT,
}
