package com.ralrirex.futian.util;

/**
 * Posted on EventBus when the language was changed.
 */
public class ClassEvent {
    public String msg;
}
