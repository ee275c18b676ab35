package com.lanbeza.cdownloader.core.assist;

/**
 * Why an image could not be loaded: the type and cause that Universal Image Loader reported.
 */
public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

    public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
