/*
 * The outcomes of one measurement: NOERROR, or the first range or result check that failed.
 */
package com.meldarix.weightscale.api;

import androidx.annotation.Keep;

@Keep
public enum MEASUREMENT_ERROR {
    NOERROR,
    HEIGHT_OUT_OF_RANGE,
    AGE_OUT_OF_RANGE,
    SEX_OUT_OF_RANGE,
    IMP_IS_ZERO,
    IMP_IS_LESS_THAN_300,
    IMP_IS_GREATER_THAN_800,
    ABNORMAL_MEASUREMENT
}
