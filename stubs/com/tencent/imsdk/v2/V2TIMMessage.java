/*
 * In-memory replacement for the Tencent IM SDK (its server cannot be had here); see README.
 */
package com.tencent.imsdk.v2;

/**
 * Only text here, unlike SDK messages.
 */
public class V2TIMMessage {
    final V2TIMTextElem textElem;

    V2TIMMessage(String text) {
        textElem = new V2TIMTextElem(text);
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }
}
