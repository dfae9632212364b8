/*
 * Stand-in for Flutter's messenger (Flutter is not rebuilt here). It carries decoded method calls
 * in-process between the platform side and the Dart side, whose part the start and tests play.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Hands a call from the platform side to the Dart side's handler of the channel. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);

    /** Sets the platform side's handler of the channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
