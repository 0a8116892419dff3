package com.meldarix.weightscale.api;

import annotation.Keep;

@Keep
public enum SEX_TYPE {
    SEX_ISMALE,
    SEX_ISFEMALE
}
