/*
 * Empty app extension, passed through addApp into the request's app.
 */
package com.ad.adcaffe.Model;

public class AppExt {
}
