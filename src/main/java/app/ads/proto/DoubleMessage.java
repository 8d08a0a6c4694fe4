/*
 * Holds a single double and moves it between memory and the protobuf wire format. PARSER feeds a
 * stream into a fresh Builder, whose mergeFrom loop reads tags until the end; buildPartial then
 * copies the builder's value into a new message. Serialization and size computation share one
 * rule, skipping a positive zero, and the size and hash code are cached in fields inherited from
 * GeneratedMessageV3. Reflection goes through the accessor table built in AdsProto.
 */
package app.ads.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Protobuf message holding one double, field 1. Record's first oneof member.
 */
public final class DoubleMessage extends GeneratedMessageV3 {
  /**
   * Shared empty message with value 0.0; mergeFromDoubleMessage compares against this exact
   * instance to skip merging.
   */
  public static final DoubleMessage defaultInstance = new DoubleMessage();

  public static final Parser<DoubleMessage> PARSER = new AbstractParser<DoubleMessage>() {
    @Override
    public DoubleMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      Builder builder = new Builder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The partly filled message rides along on the exception, so a caller can see which fields
        // were read before the failure.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public double value;

  public DoubleMessage(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  public DoubleMessage() {
  }

  public double getValue() {
    return value;
  }

  @Override
  protected FieldAccessorTable internalGetFieldAccessorTable() {
    return AdsProto.doubleMessageFieldAccessorTable.ensureFieldAccessorsInitialized(DoubleMessage.class, Builder.class);
  }

  // Zero is not written, as in Record.
  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // Raw bits are zero only for +0.0, so -0.0, NaN and every other value are written; a default
    // message serializes to nothing besides its unknown fields.
    if (Double.doubleToRawLongBits(value) != 0) {
      output.writeDouble(1, value);
    }
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    // -1 marks a size not yet computed; once stored, the size is returned without looking at value
    // again.
    if (size != -1) return size;
    // Uses the same zero test as writeTo, so the size matches the bytes written; for 1.5 it is 9,
    // one tag byte plus eight fixed bytes.
    size = Double.doubleToRawLongBits(value) != 0 ? CodedOutputStream.computeDoubleSize(1, value) : 0;
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof DoubleMessage)) return super.equals(obj);
    DoubleMessage other = (DoubleMessage) obj;
    // doubleToLongBits folds all NaNs into one pattern, so NaN equals NaN, while 0.0 and -0.0
    // compare unequal.
    return Double.doubleToLongBits(value) == Double.doubleToLongBits(other.value)
        && getUnknownFields().equals(other.getUnknownFields());
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed, so a hash that really works out to zero is recomputed on every
    // call.
    if (memoizedHashCode != 0) return memoizedHashCode;
    int hash = 41;
    hash = (19 * hash) + AdsProto.doubleMessageDescriptor.hashCode();
    hash = (37 * hash) + 1;
    // Hashes the same collapsed bits that equals compares, so equal messages get equal hashes.
    hash = (53 * hash) + Internal.hashLong(Double.doubleToLongBits(value));
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  @Override
  public Builder toBuilder() {
    return new Builder().mergeFromDoubleMessage(this);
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
  public DoubleMessage getDefaultInstanceForType() {
    return defaultInstance;
  }

  @Override
  public Parser<DoubleMessage> getParserForType() {
    return PARSER;
  }

  public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
    public double value;

    public Builder() {
    }

    public Builder(GeneratedMessageV3.BuilderParent parent) {
      super(parent);
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return AdsProto.doubleMessageFieldAccessorTable.ensureFieldAccessorsInitialized(DoubleMessage.class, Builder.class);
    }

    public double getValue() {
      return value;
    }

    public Builder setValue(double value) {
      this.value = value;
      onChanged();
      return this;
    }

    public Builder clearValue() {
      return setValue(0D);
    }

    @Override
    public Builder clear() {
      super.clear();
      value = 0D;
      return this;
    }

    @Override
    public DoubleMessage getDefaultInstanceForType() {
      return defaultInstance;
    }

    @Override
    public DoubleMessage build() {
      return buildPartial();
    }

    @Override
    public DoubleMessage buildPartial() {
      DoubleMessage result = new DoubleMessage(this);
      result.value = value;
      onBuilt();
      return result;
    }

    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof DoubleMessage) {
        return mergeFromDoubleMessage((DoubleMessage) other);
      }
      return super.mergeFrom(other);
    }

    /**
     * A nonzero value overwrites this builder's; unknown fields accumulate.
     */
    public Builder mergeFromDoubleMessage(DoubleMessage other) {
      // An identity test only; an equal but distinct empty message still goes through the merge
      // and onChanged.
      if (other == defaultInstance) return this;
      // Proto3 merge: a +0.0 in other counts as unset and leaves this builder's value, while -0.0
      // does overwrite it.
      if (Double.doubleToRawLongBits(other.value) != 0) {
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
        } else if (tag == 9) {
          value = input.readDouble();
          onChanged();
        } else if (!parseUnknownField(input, extensionRegistry, tag)) {
          done = true;
        }
      }
      return this;
    }
  }
}
