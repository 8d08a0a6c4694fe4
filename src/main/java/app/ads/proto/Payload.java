/*
 * Holds a single byte string and converts it to and from the protobuf wire format, in the same
 * shape as DoubleMessage. PARSER runs a fresh Builder's mergeFrom loop over the stream and returns
 * buildPartial's copy; writeTo and getSerializedSize share one rule that skips an empty value, and
 * both the size and hash code are cached after first use. The value starts as ByteString.EMPTY in
 * message and builder alike, so a fresh or cleared one holds an empty string rather than null.
 */
package app.ads.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Protobuf message holding one bytes value, field 1. Record's second oneof member.
 */
public final class Payload extends GeneratedMessageV3 {
  /**
   * Shared empty message; mergePayload returns early on this exact instance.
   */
  public static final Payload defaultInstance = new Payload();

  public static final Parser<Payload> PARSER = new AbstractParser<Payload>() {
    @Override
    public Payload parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      Builder builder = new Builder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Attaches what was read so far, so the caller can inspect a truncated or malformed
        // payload.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public ByteString value = ByteString.EMPTY;

  public Payload(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  public Payload() {
  }

  public ByteString getValue() {
    return value;
  }

  @Override
  protected FieldAccessorTable internalGetFieldAccessorTable() {
    return AdsProto.payloadFieldAccessorTable.ensureFieldAccessorsInitialized(Payload.class, Builder.class);
  }

  // Zero is not written, as in Record.
  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // An empty value is the proto3 default and is left off the wire; any non-empty value, even one
    // made only of zero bytes, is written.
    if (!value.isEmpty()) {
      output.writeBytes(1, value);
    }
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;
    // For a 3-byte value the size is 5: one tag byte, one length byte and three data bytes.
    size = !value.isEmpty() ? CodedOutputStream.computeBytesSize(1, value) : 0;
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof Payload)) return super.equals(obj);
    Payload other = (Payload) obj;
    // ByteString equality compares contents, so two payloads built from separate arrays holding
    // the same bytes are equal.
    return value.equals(other.value)
        && getUnknownFields().equals(other.getUnknownFields());
  }

  @Override
  public int hashCode() {
    // A zero cache means not yet computed, so a hash that really is zero is recomputed each call.
    if (memoizedHashCode != 0) return memoizedHashCode;
    int hash = 41;
    hash = (19 * hash) + AdsProto.payloadDescriptor.hashCode();
    hash = (37 * hash) + 1;
    hash = (53 * hash) + value.hashCode();
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  @Override
  public Builder toBuilder() {
    // On the default instance mergePayload returns at once, which gives an empty builder.
    return new Builder().mergePayload(this);
  }

  @Override
  public Builder newBuilderForType() {
    return new Builder();
  }

  @Override
  protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    return new Builder(parent);
  }

  @Override
  public Payload getDefaultInstanceForType() {
    return defaultInstance;
  }

  @Override
  public Parser<Payload> getParserForType() {
    return PARSER;
  }

  public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
    public ByteString value = ByteString.EMPTY;

    public Builder() {
    }

    public Builder(GeneratedMessageV3.BuilderParent parent) {
      super(parent);
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return AdsProto.payloadFieldAccessorTable.ensureFieldAccessorsInitialized(Payload.class, Builder.class);
    }

    public ByteString getValue() {
      return value;
    }

    public Builder setValue(ByteString value) {
      this.value = value;
      onChanged();
      return this;
    }

    public Builder clearValue() {
      return setValue(ByteString.EMPTY);
    }

    @Override
    public Builder clear() {
      super.clear();
      // super.clear() has already dropped the unknown fields; this resets the one declared field.
      value = ByteString.EMPTY;
      return this;
    }

    @Override
    public Payload getDefaultInstanceForType() {
      return defaultInstance;
    }

    @Override
    public Payload build() {
      // Proto3 has no required fields, so there is nothing to check before building.
      return buildPartial();
    }

    @Override
    public Payload buildPartial() {
      Payload result = new Payload(this);
      result.value = value;
      onBuilt();
      return result;
    }

    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof Payload) {
        return mergePayload((Payload) other);
      }
      return super.mergeFrom(other);
    }

    /**
     * A nonzero value overwrites this builder's; unknown fields accumulate.
     */
    public Builder mergePayload(Payload other) {
      if (other == defaultInstance) return this;
      // An empty value in other counts as unset and keeps this builder's bytes; otherwise the same
      // ByteString is taken, which needs no copy since ByteString is immutable.
      if (!other.value.isEmpty()) {
        value = other.value;
      }
      mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        if (tag == 0) {
          done = true;
        } else if (tag == 10) {
          value = input.readBytes();
          onChanged();
        } else if (!parseUnknownField(input, extensionRegistry, tag)) {
          done = true;
        }
      }
      return this;
    }
  }
}
