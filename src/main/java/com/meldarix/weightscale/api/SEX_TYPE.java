/*
 * The sex passed to setUserInfo; male is the default.
 */
package com.meldarix.weightscale.api;

import androidx.annotation.Keep;

@Keep
public enum SEX_TYPE {
    SEX_ISMALE,
    SEX_ISFEMALE
}
