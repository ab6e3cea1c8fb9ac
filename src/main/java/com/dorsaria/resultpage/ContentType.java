package com.dorsaria.resultpage;

/**
 * What the result page shows below its transition.
 */
public enum ContentType {
    CARD_VIEW
}
