/*
 * Read access to the one string value a message carries.
 */
package app.proto.text;

import com.google.protobuf.MessageLiteOrBuilder;

public interface TextMessageOrBuilder extends MessageLiteOrBuilder {
    String getValue();
}
