/*
 * Declares an IOException subtype with only the default constructor.
 */
package com.norreren.sdk;

import java.io.IOException;

public final class DeviceInfoException extends IOException {}
