/*
 * Stand-in for the GPUImage filters of the Baidu LSS SDK (not served by any registry here): the beauty
 * filter, drawn as the plain filter.
 */
package com.baidu.cloud.gpuimage;

import com.baidu.cloud.gpuimage.basefilters.GPUImageFilter;

public class GPUImageNaturalBeautyFilter extends GPUImageFilter {
}
