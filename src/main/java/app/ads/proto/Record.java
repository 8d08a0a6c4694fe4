/*
 * Holds one protobuf message: an optional choice of one of three nested messages, tracked by
 * oneofCase and oneofValue, plus four int64 fields. It converts this message between wire bytes, a
 * mutable Builder and a Record instance. Bytes come in through PARSER, which runs the stream
 * constructor. writeTo and getSerializedSize walk the same fields in field-number order and skip
 * longs equal to zero. Builder.buildPartial copies builder state into a new Record, and
 * mergeFromRecord overlays another Record onto the builder. The serialized size and the hash code
 * are cached after they are first computed.
 */
package app.ads.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Protobuf message with a three-way oneof value and four int64 fields.
 */
public final class Record extends GeneratedMessageV3 implements RecordOrBuilder {
  /**
   * Empty message with every long at zero and oneofCase 0; toBuilder, mergeFromRecord and
   * newBuilderForType compare against or start from this instance.
   */
  public static final Record defaultInstance = new Record();

  /**
   * Each parse constructs a new Record straight from the stream; getParserForType and
   * Builder.mergeFrom use this parser.
   */
  public static final Parser<Record> PARSER = new AbstractParser<Record>() {
    @Override
    public final Record parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new Record(input, extensionRegistry);
    }
  };
  /**
   * 0 means no member is set, 1 DoubleMessage, 2 Payload, 3 ValueMessage; the getters and writeTo
   * cast oneofValue according to this number.
   */
  public int oneofCase = 0;

  public Object oneofValue;

  public long startOffset;
  public long endOffset;
  public long rowCount;
  public long byteCount;
  /**
   * Cache for isInitialized: -1 not yet computed, 1 true, 0 false.
   */
  public byte memoizedIsInitialized = -1;

  /**
   * Only the superclass state comes from the builder; buildPartial assigns the message fields
   * afterwards.
   */
  public Record(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
    this.memoizedIsInitialized = -1;
  }

  public Record() {
    this.startOffset = 0L;
    this.endOffset = 0L;
    this.rowCount = 0L;
    this.byteCount = 0L;
  }

  /**
   * Reads tag after tag until the input ends; each tag is the field number shifted left by three,
   * ORed with the wire type.
   */
  public Record(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any bytes are read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at the end of the input, which is handled by case 0 below.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // 10 = (1 << 3) | 2, field 1 as a length-delimited message.
          case 10: {
            DoubleMessage.Builder subBuilder = null;
            // If field 1 already appeared earlier in the same stream, the new occurrence is merged
            // into the earlier one instead of replacing it.
            if (oneofCase == 1) {
              subBuilder = ((DoubleMessage) oneofValue).toBuilder();
            }
            oneofValue = input.readMessage(DoubleMessage.PARSER, extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFromDoubleMessage((DoubleMessage) oneofValue);
              oneofValue = subBuilder.buildPartial();
            }
            oneofCase = 1;
            break;
          }
          // 18 = (2 << 3) | 2; a repeated occurrence merges in the same way as field 1.
          case 18: {
            Payload.Builder subBuilder = null;
            if (oneofCase == 2) {
              subBuilder = ((Payload) oneofValue).toBuilder();
            }
            oneofValue = input.readMessage(Payload.PARSER, extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergePayload((Payload) oneofValue);
              oneofValue = subBuilder.buildPartial();
            }
            oneofCase = 2;
            break;
          }
          // 26 = (3 << 3) | 2. Whichever oneof tag comes last sets oneofCase, so a later member
          // replaces an earlier member of a different case.
          case 26: {
            ValueMessage.ValueBuilder subBuilder = null;
            if (oneofCase == 3) {
              subBuilder = ((ValueMessage) oneofValue).toBuilder();
            }
            oneofValue = input.readMessage(ValueMessage.PARSER, extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFromMessage((ValueMessage) oneofValue);
              oneofValue = subBuilder.buildPartial();
            }
            oneofCase = 3;
            break;
          }
          // 32 = (4 << 3) | 0, a varint; for this field and the next three, the last occurrence in
          // the stream wins.
          case 32:
            startOffset = input.readInt64();
            break;
          case 40:
            endOffset = input.readInt64();
            break;
          case 48:
            rowCount = input.readInt64();
            break;
          case 56:
            byteCount = input.readInt64();
            break;
          default:
            // Unrecognized fields are kept in unknownFields; a false result ends the loop.
            if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message is attached so callers can recover it, as Builder.mergeFrom
      // does.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // This runs on failure too, so even an unfinished message carries the unknown fields read so
      // far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }

  @Override
  public final FieldAccessorTable internalGetFieldAccessorTable() {
    return AdsProto.recordFieldAccessorTable.ensureFieldAccessorsInitialized(Record.class, Builder.class);
  }

  public enum ValueCase {
    FIRST_PART,
    SECOND_PART,
    THIRD_PART,
    VALUE_NOT_SET;

    /**
     * Returns null for any number outside 0–3.
     */
    public static ValueCase forNumber(int value) {
      switch (value) {
        case 1:
          return FIRST_PART;
        case 2:
          return SECOND_PART;
        case 3:
          return THIRD_PART;
        case 0:
          return VALUE_NOT_SET;
        default:
          return null;
      }
    }
  }

  public final ValueCase getValueCase() {
    return ValueCase.forNumber(oneofCase);
  }

  /**
   * When another member or no member is set, the default instance is returned instead of
   * oneofValue.
   */
  public final Payload getSecondPart() {
    if (oneofCase == 2) {
      return (Payload) oneofValue;
    }
    return Payload.defaultInstance;
  }

  public final DoubleMessage getFirstPart() {
    if (oneofCase == 1) {
      return (DoubleMessage) oneofValue;
    }
    return DoubleMessage.defaultInstance;
  }

  public final ValueMessage getThirdPart() {
    if (oneofCase == 3) {
      return (ValueMessage) oneofValue;
    }
    return ValueMessage.DEFAULT_INSTANCE;
  }

  /**
   * The message has no required fields, so the first call stores 1 and every later call returns
   * true.
   */
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public final void writeTo(CodedOutputStream output) throws IOException {
    // oneofCase holds a single value, so at most one of these three branches writes anything.
    if (oneofCase == 1) {
      output.writeMessage(1, (DoubleMessage) oneofValue);
    }
    if (oneofCase == 2) {
      output.writeMessage(2, (Payload) oneofValue);
    }
    if (oneofCase == 3) {
      output.writeMessage(3, (ValueMessage) oneofValue);
    }
    // Zero is the default and is not written. For example, startOffset 300 writes the tag byte
    // plus a 2-byte varint, which is 3 bytes.
    if (startOffset != 0L) {
      output.writeInt64(4, startOffset);
    }
    if (endOffset != 0L) {
      output.writeInt64(5, endOffset);
    }
    if (rowCount != 0L) {
      output.writeInt64(6, rowCount);
    }
    if (byteCount != 0L) {
      output.writeInt64(7, byteCount);
    }
    unknownFields.writeTo(output);
  }

  @Override
  public final int getSerializedSize() {
    // -1 means the size has not been computed; after the first call the cached total is returned.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (oneofCase == 1) {
      size += CodedOutputStream.computeMessageSize(1, (DoubleMessage) oneofValue);
    }
    if (oneofCase == 2) {
      size += CodedOutputStream.computeMessageSize(2, (Payload) oneofValue);
    }
    if (oneofCase == 3) {
      size += CodedOutputStream.computeMessageSize(3, (ValueMessage) oneofValue);
    }
    if (startOffset != 0L) {
      size += CodedOutputStream.computeInt64Size(4, startOffset);
    }
    if (endOffset != 0L) {
      size += CodedOutputStream.computeInt64Size(5, endOffset);
    }
    if (rowCount != 0L) {
      size += CodedOutputStream.computeInt64Size(6, rowCount);
    }
    if (byteCount != 0L) {
      size += CodedOutputStream.computeInt64Size(7, byteCount);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof Record)) {
      return super.equals(obj);
    }
    Record other = (Record) obj;

    boolean result = true;
    result = result && (startOffset == other.startOffset);
    result = result && (endOffset == other.endOffset);
    result = result && (rowCount == other.rowCount);
    result = result && (byteCount == other.byteCount);
    result = result && getValueCase().equals(
        other.getValueCase());
    if (!result) return false;
    // Both cases were already found equal, so this message's case chooses which member to compare.
    switch (oneofCase) {
      case 1:
        result = result && getFirstPart()
            .equals(other.getFirstPart());
        break;
      case 2:
        result = result && getSecondPart()
            .equals(other.getSecondPart());
        break;
      case 3:
        result = result && getThirdPart()
            .equals(other.getThirdPart());
        break;
      case 0:
      default:
    }
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public final int hashCode() {
    // 0 stands for not yet computed, so a hash that really works out to 0 is computed again on
    // every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Each field number is mixed in before its value, so equal values held in different fields
    // change the hash differently.
    hash = (19 * hash) + AdsProto.recordDescriptor.hashCode();
    hash = (37 * hash) + 4;
    hash = (53 * hash) + Internal.hashLong(
        startOffset);
    hash = (37 * hash) + 5;
    hash = (53 * hash) + Internal.hashLong(
        endOffset);
    hash = (37 * hash) + 6;
    hash = (53 * hash) + Internal.hashLong(
        rowCount);
    hash = (37 * hash) + 7;
    hash = (53 * hash) + Internal.hashLong(
        byteCount);
    // Only the active oneof member adds to the hash.
    switch (oneofCase) {
      case 1:
        hash = (37 * hash) + 1;
        hash = (53 * hash) + getFirstPart().hashCode();
        break;
      case 2:
        hash = (37 * hash) + 2;
        hash = (53 * hash) + getSecondPart().hashCode();
        break;
      case 3:
        hash = (37 * hash) + 3;
        hash = (53 * hash) + getThirdPart().hashCode();
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  @Override
  public final Builder toBuilder() {
    Builder builder;
    if (this == defaultInstance) {
      builder = new Builder();
    } else {
      builder = new Builder();
      builder.mergeFromRecord(this);
    }
    return builder;
  }

  @Override
  public final Record getDefaultInstanceForType() {
    return defaultInstance;
  }

  @Override
  public final Builder newBuilderForType() {
    return defaultInstance.toBuilder();
  }

  @Override
  public final Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    return new Builder(parent);
  }

  @Override
  public final Parser<Record> getParserForType() {
    return PARSER;
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return unknownFields;
  }

  /**
   * Mutable counterpart of Record with the same fields; buildPartial turns it into a Record.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements RecordOrBuilder {
    public GeneratedMessageV3 oneofValue;
    public int oneofCase = 0;
    public long startOffset;
    public long endOffset;
    public long rowCount;
    public long byteCount;

    public Builder() {
      // reading the default instance makes sure the message class is initialized
      Record defaultInstance = Record.defaultInstance;
    }

    public Builder(GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      // reading the default instance makes sure the message class is initialized
      Record defaultInstance = Record.defaultInstance;
    }

    @Override
    public final FieldAccessorTable internalGetFieldAccessorTable() {
      return AdsProto.recordFieldAccessorTable.ensureFieldAccessorsInitialized(Record.class, Builder.class);
    }

    @Override
    public final Builder clear() {
      super.clear();
      startOffset = 0L;

      endOffset = 0L;

      rowCount = 0L;

      byteCount = 0L;

      oneofCase = 0;
      oneofValue = null;
      return this;
    }

    @Override
    public final Descriptors.Descriptor getDescriptorForType() {
      return AdsProto.recordDescriptor;
    }

    @Override
    public final Record getDefaultInstanceForType() {
      return Record.defaultInstance;
    }

    @Override
    public final Record build() {
      Record result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public final Record buildPartial() {
      // oneofValue is handed over only for cases 1–3; with case 0 the result keeps a null value.
      Record result = new Record(this);
      if (oneofCase == 1) {
        result.oneofValue = oneofValue;
      }
      if (oneofCase == 2) {
        result.oneofValue = oneofValue;
      }
      if (oneofCase == 3) {
        result.oneofValue = oneofValue;
      }
      result.startOffset = startOffset;
      result.endOffset = endOffset;
      result.rowCount = rowCount;
      result.byteCount = byteCount;
      result.oneofCase = oneofCase;
      // Tells the superclass that this builder's state has been built into a message.
      onBuilt();
      return result;
    }

    @Override
    public final Builder clone() {
      return super.clone();
    }

    @Override
    public final Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }

    @Override
    public final Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }

    @Override
    public final Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }

    @Override
    public final Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }

    @Override
    public final Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }

    @Override
    public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeFrom(Message other) {
      // A Record goes through the typed merge; any other message goes through the superclass's
      // descriptor-based merge.
      if (other instanceof Record) {
        mergeFromRecord((Record) other);
      } else {
        super.mergeFrom(other);
      }
      return this;
    }

    public final void mergeFromRecord(Record other) {
      // The default instance has nothing to add.
      if (other == Record.defaultInstance) return;
      // Zero counts as unset and leaves the builder's value as it is. For example, a builder value
      // of 5 and other's 0 stays 5, while other's 7 replaces it.
      if (other.startOffset != 0L) {
        startOffset = other.startOffset;
        onChanged();
      }
      if (other.endOffset != 0L) {
        endOffset = other.endOffset;
        onChanged();
      }
      if (other.rowCount != 0L) {
        rowCount = other.rowCount;
        onChanged();
      }
      if (other.byteCount != 0L) {
        byteCount = other.byteCount;
        onChanged();
      }
      // A member of the same case is merged field by field. Otherwise other's member replaces the
      // current one; for example, a builder holding a Payload that merges a DoubleMessage ends up
      // with case 1.
      switch (other.getValueCase()) {
        case FIRST_PART: {
          DoubleMessage value = other.getFirstPart();
          // Old and new are merged into a fresh builder, so the current value is never changed in
          // place.
          if (oneofCase == 1 && oneofValue != DoubleMessage.defaultInstance) {
            DoubleMessage.Builder subBuilder = DoubleMessage.defaultInstance.toBuilder();
            subBuilder.mergeFromDoubleMessage((DoubleMessage) oneofValue);
            subBuilder.mergeFromDoubleMessage(value);
            oneofValue = subBuilder.buildPartial();
          } else {
            oneofValue = value;
          }
          onChanged();
          oneofCase = 1;
          break;
        }
        case SECOND_PART: {
          Payload value = other.getSecondPart();
          // Same rule as FIRST_PART, using Payload.
          if (oneofCase == 2 && oneofValue != Payload.defaultInstance) {
            Payload.Builder subBuilder = Payload.defaultInstance.toBuilder();
            subBuilder.mergePayload((Payload) oneofValue);
            subBuilder.mergePayload(value);
            oneofValue = subBuilder.buildPartial();
          } else {
            oneofValue = value;
          }
          onChanged();
          oneofCase = 2;
          break;
        }
        case THIRD_PART: {
          ValueMessage value = other.getThirdPart();
          // Same rule as FIRST_PART, using ValueMessage.
          if (oneofCase == 3 && oneofValue != ValueMessage.DEFAULT_INSTANCE) {
            ValueMessage.ValueBuilder subBuilder = ValueMessage.DEFAULT_INSTANCE.toBuilder();
            subBuilder.mergeFromMessage((ValueMessage) oneofValue);
            subBuilder.mergeFromMessage(value);
            oneofValue = subBuilder.buildPartial();
          } else {
            oneofValue = value;
          }
          onChanged();
          oneofCase = 3;
          break;
        }
        case VALUE_NOT_SET: {
          break;
        }
      }
      // Unknown fields from other are added to this builder's own unknown fields.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
    }

    @Override
    public final boolean isInitialized() {
      // There are no required fields to check.
      return true;
    }

    @Override
    public final Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // Even when parsing fails, the partial message recovered from the exception is merged in the
      // finally block before the exception is rethrown. Fields read before the failure therefore
      // remain in the builder.
      Record parsedMessage = null;
      try {
        parsedMessage = Record.PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (Record) e.getUnfinishedMessage();
        // If the failure came from an underlying IOException, that exception is rethrown in its
        // place.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFromRecord(parsedMessage);
        }
      }
      return this;
    }
  }

}
