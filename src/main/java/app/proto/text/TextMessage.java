/*
 * Protobuf lite message carrying one string, field 1, with parsing, merging and builder creation
 * routed through the library's dynamicMethod dispatch. The static block builds one immutable
 * default instance, and NEW_BUILDER builders, GET_DEFAULT_INSTANCE and the lazily built parser all
 * start from it. An empty value_ counts as unset everywhere: VISIT passes it as absent, and
 * writeTo and getSerializedSize then emit nothing, so an empty message serializes to zero bytes.
 */
package app.proto.text;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Protobuf lite message holding a single string field (field number 1).
 **/
public final class TextMessage extends
        GeneratedMessageLite<TextMessage,TextMessage.TextMessageBuilder>
        implements TextMessageOrBuilder {
    /**
     * Shared template, assigned once in the static block and made immutable there before anything
     * else reads it.
     */
    private static final TextMessage defaultInstance;
    /**
     * volatile lets the double-checked lock under GET_PARSER publish one parser that every thread
     * sees fully built.
     */
    private static volatile Parser<TextMessage> parser;
    /**
     * Empty string is the proto3 default and is treated as not present when merging, sizing and
     * writing.
     */
    private String value_ = "";

    private TextMessage() {}
    public static final class TextMessageBuilder extends Builder<TextMessage,TextMessageBuilder>
            implements TextMessageOrBuilder {
        private TextMessageBuilder(){
            // Each builder starts from the shared default instance.
            super(defaultInstance);
        }

        public String getValue() {
            return instance.getValue();
        }
    }
    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // Each case answers one library request; any value not listed falls through to the
        // UnsupportedOperationException at the end.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new TextMessage();
            case IS_INITIALIZED:
                return defaultInstance;
            case MAKE_IMMUTABLE:
                return null;

            case NEW_BUILDER:
                return new TextMessageBuilder();
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                TextMessage other = (TextMessage) arg1;
                // Presence for both sides is judged by non-emptiness, so an empty string in either
                // message counts as unset when the visitor picks the result.
                value_ = visitor.visitString(!value_.isEmpty(), value_,!other.value_.isEmpty(), other.value_);
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // Tag 0 ends the loop. Tag 10 is field 1 with the length-delimited wire
                        // type, the only field read here. Any other tag goes to input.skipField, and a
                        // false result ends the loop.
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 10) {
                                // A repeated tag 10 overwrites the earlier value, so the last one
                                // in the stream wins; invalid UTF-8 raises
                                // InvalidProtocolBufferException, handled below.
                                value_ = input.readStringRequireUtf8();
                            } else if (!input.skipField(tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so parse errors are
                        // wrapped; setUnfinishedMessage attaches the partly filled message for the
                        // caller.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                // Unlocked check first so later calls skip the lock; the second check inside stops
                // two threads from each building a parser.
                if (parser == null) {
                    synchronized (TextMessage.class) {
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                }
                return parser;
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!value_.isEmpty()) {
            output.writeString(1, getValue());
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed; after the first call the stored size is returned without
        // measuring again.
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if (!value_.isEmpty()) {
            // For value "hi": one tag byte, one length byte and two UTF-8 bytes give 4.
            size += CodedOutputStream.computeStringSize(1, getValue());
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static Parser<TextMessage> parser(){
        // Asks the default instance, which ends in the GET_PARSER case, so every caller gets the
        // same lazily created parser.
        return defaultInstance.getParserForType();
    }

    public String getValue() {
        return value_;
    }

    static {
        defaultInstance = new TextMessage();
        defaultInstance.makeImmutable();
    }
}
