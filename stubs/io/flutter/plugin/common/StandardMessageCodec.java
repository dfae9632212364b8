/*
 * Stand-in for Flutter's standard codec (Flutter is not rebuilt here). Messages travel in-process
 * already decoded (maps as HashMap, ints as Integer), so there is nothing to encode.
 */
package io.flutter.plugin.common;

/**
 * No encodeMessage or decodeMessage, unlike Flutter's codec.
 */
public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
