/*
 * Checked exception for malformed layout or animation XML. Its factory methods format uniform
 * messages that name the tag, the attribute and the value.
 */
package com.ralraria.ad.viewinflater.inflate;

public class XmlFormatException extends Exception {

    public XmlFormatException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * The cause is passed first but printed last. Example: ("Bad integer number format", "alpha",
     * "repeatCount", "x") yields "Invalid attribute of alpha (repeatCount : x) : Bad integer
     * number format".
     */
    public static XmlFormatException invalidAttrValueException(String cause, String tag, String attrName, String attrValue) {
        return new XmlFormatException(String.format("Invalid attribute of %s (%s : %s) : %s", tag, attrName, attrValue, cause));
    }

    /**
     * Gives the same message without a trailing cause, for values outside a fixed set of allowed
     * words.
     */
    public static XmlFormatException invalidAttrValueException(String tag, String attrName, String attrValue) {
        return new XmlFormatException(String.format("Invalid attribute of %s (%s : %s)", tag, attrName, attrValue));
    }

    /**
     * Used when no inflater level accepts an attribute name, for example "Unknown attribute of
     * alpha : color".
     */
    public static XmlFormatException invalidAttrNameException(String tag, String attrName) {
        return new XmlFormatException(String.format("Unknown attribute of %s : %s", tag, attrName));
    }

    /**
     * These typed helpers only fix the cause text, so every number or path parse failure shares
     * the invalid-attribute format.
     */
    public static XmlFormatException attrValueLongFormatException(String tag, String attrName, String attrValue) {
        return invalidAttrValueException("Bad long number format", tag, attrName, attrValue);
    }

    public static XmlFormatException attrValueIntegerFormatException(String tag, String attrName, String attrValue) {
        return invalidAttrValueException("Bad integer number format", tag, attrName, attrValue);
    }

    public static XmlFormatException attrValueFloatFormatException(String tag, String attrName, String attrValue) {
        return invalidAttrValueException("Bad float number format", tag, attrName, attrValue);
    }

    public static XmlFormatException attrValueFilePathFormatException(String tag, String attrName, String attrValue) {
        return invalidAttrValueException("Bad file path format", tag, attrName, attrValue);
    }

}
