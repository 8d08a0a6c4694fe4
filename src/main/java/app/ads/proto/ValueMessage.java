/*
 * Holds a protobuf message with a single int64 field, number 1, kept in value_, along with its
 * parser and builder. Incoming bytes go through PARSER into the stream constructor, which reads
 * tags until the input ends, keeps field 1 and collects every other field in an unknown-field set.
 * Output goes through writeTo and getSerializedSize, which both skip a zero value, so a zero and
 * an absent field encode the same way. ValueBuilder keeps its own value_, merges it from messages
 * or streams, and buildPartial copies it into a new message. The descriptor and accessor table
 * come from AdsProto.
 */
package app.ads.proto;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class ValueMessage extends GeneratedMessageV3 implements MessageOrBuilder {
   /**
    * Here -1 means not yet computed. isInitialized stores 1 on its first call and nothing here
    * ever stores 0.
    */
   public byte memoizedIsInitialized = -1;
   /**
    * Shared instance with value_ 0. toBuilder and mergeFromMessage compare against it by identity
    * to skip copying.
    */
   public static final ValueMessage DEFAULT_INSTANCE = new ValueMessage();
   public long value_;
   /**
    * Delegates to the stream constructor, so a parse error arrives as an
    * InvalidProtocolBufferException carrying the partly read message.
    */
   public static final Parser<ValueMessage> PARSER = new AbstractParser<ValueMessage>() {
      public final ValueMessage parsePartialFrom(CodedInputStream stream, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
         return new ValueMessage(stream, registry);
      }
   };

   public ValueMessage(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * The stream constructor calls this(), so parsing starts from the proto3 default of 0.
    */
   public ValueMessage() {
      this.value_ = 0L;
   }

   public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return AdsProto.recordFieldAccessorTable.ensureFieldAccessorsInitialized(ValueMessage.class, (Class) ValueBuilder.class);
   }

   /**
    * A null registry throws before any byte is read. The loop ends at tag 0 (end of input) or when
    * parseUnknownFieldProto3 returns false. If field 1 appears twice, the last one wins: entries 5
    * then 9 leave value_ at 9.
    */
   public ValueMessage(CodedInputStream stream, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      this();
      if (registry == null) {
         throw new NullPointerException();
      } else {
         UnknownFieldSet.Builder unknownBuilder = UnknownFieldSet.newBuilder();
         boolean done = false;

         try {
            while(!done) {
               int tag = stream.readTag();
               // A tag is (field number << 3) | wire type. So 8 is field 1 with varint wire type
               // 0.
               if (tag == 0) {
                  done = true;
               } else if (tag == 8) {
                  // field 1, varint-encoded int64
                  this.value_ = stream.readInt64();
               } else if (!super.parseUnknownFieldProto3(stream, unknownBuilder, registry, tag)) {
                  done = true;
               }
            }
         } catch (InvalidProtocolBufferException e) {
            // Attaches what was read so far, which parseFromStream merges before rethrowing.
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
         } finally {
            // Runs on both success and failure, so a partial message still has a built
            // unknown-field set.
            this.unknownFields = unknownBuilder.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   public final Message getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   public final boolean isInitialized() {
      byte initialized = this.memoizedIsInitialized;
      if (initialized == 1) {
         return true;
      } else if (initialized == 0) {
         return false;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   public final void writeTo(CodedOutputStream output) throws IOException {
      // Writes nothing for 0, matching proto3 default omission.
      if (this.value_ != 0L) {
         output.writeInt64(1, this.value_);
      }

      this.unknownFields.writeTo(output);
   }

   public final int getSerializedSize() {
      // The size is cached after the first call and reused from then on.
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (this.value_ != 0L) {
            // For example, value_ 1 costs 1 tag byte plus 1 varint byte, so 2 bytes. A negative
            // value needs a 10-byte varint, so -1 costs 11 bytes.
            size += CodedOutputStream.computeInt64Size(1, this.value_);
         }

         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   public final boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof ValueMessage)) {
         // Objects of any other class fall back to the superclass comparison.
         return super.equals(obj);
      } else {
         ValueMessage other = (ValueMessage)obj;
         boolean result = true;
         result = result && this.value_ == other.value_;
         return result && this.unknownFields.equals(other.unknownFields);
      }
   }

   public final int hashCode() {
      int hash = this.memoizedHashCode;
      if (hash != 0) {
         return hash;
      } else {
         // Zero marks the hash as not yet computed. The mix covers the descriptor, field number 1,
         // the value and the unknown fields. These are the same parts equals compares, so equal
         // messages hash alike.
         hash = 779 + AdsProto.recordDescriptor.hashCode();
         hash = 37 * hash + 1;
         hash = 53 * hash + Internal.hashLong(this.value_);
         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   public final Message.Builder newBuilderForType() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   public final ValueBuilder toBuilder() {
      ValueBuilder builder = new ValueBuilder();
      // Copying the default instance would add nothing, so a fresh builder is returned as is.
      if (this != DEFAULT_INSTANCE) {
         builder.mergeFromMessage(this);
      }
      return builder;
   }

   public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      return new ValueBuilder(parent);
   }

   public static UnknownFieldSet unknownFieldsOf(ValueMessage message) {
      return message.unknownFields;
   }

   public final Parser<ValueMessage> getParserForType() {
      return PARSER;
   }

   /**
    * Mutable counterpart of ValueMessage. buildPartial passes this builder to the message
    * constructor, which takes the unknown fields from it, then copies value_ across.
    */
   public static final class ValueBuilder extends GeneratedMessageV3.Builder implements MessageOrBuilder {
      public long value_;

      public final Descriptors.Descriptor getDescriptorForType() {
         return AdsProto.recordDescriptor;
      }

      public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return AdsProto.recordFieldAccessorTable.ensureFieldAccessorsInitialized(ValueMessage.class, (Class) ValueBuilder.class);
      }

      public ValueBuilder() {
         ValueMessage defaultInstance = ValueMessage.DEFAULT_INSTANCE;
      }

      public ValueBuilder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         ValueMessage defaultInstance = ValueMessage.DEFAULT_INSTANCE;
      }

      /**
       * super.clear resets the unknown fields, and value_ is reset here.
       */
      public final ValueBuilder clear() {
         super.clear();
         this.value_ = 0L;
         return this;
      }

      public final Message getDefaultInstanceForType() {
         return ValueMessage.DEFAULT_INSTANCE;
      }

      public final Message build() {
         ValueMessage message = this.buildPartial();
         if (message.isInitialized()) {
            return message;
         } else {
            throw newUninitializedMessageException(message);
         }
      }

      public final ValueMessage buildPartial() {
         // onBuilt runs only after value_ is copied, so the new message holds the builder's
         // current value.
         ValueMessage message = new ValueMessage(this);
         message.value_ = this.value_;
         this.onBuilt();
         return message;
      }

      public final ValueBuilder clone() {
         return (ValueBuilder)super.clone();
      }

      public final GeneratedMessageV3.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return (ValueBuilder)super.setField(field, value);
      }

      public final GeneratedMessageV3.Builder clearField(Descriptors.FieldDescriptor field) {
         return (ValueBuilder)super.clearField(field);
      }

      public final GeneratedMessageV3.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return (ValueBuilder)super.clearOneof(oneof);
      }

      public final GeneratedMessageV3.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return (ValueBuilder)super.setRepeatedField(field, index, value);
      }

      public final GeneratedMessageV3.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return (ValueBuilder)super.addRepeatedField(field, value);
      }

      public final GeneratedMessageV3.Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return (ValueBuilder)super.setUnknownFieldsProto3(unknownFields);
      }

      public final GeneratedMessageV3.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return (ValueBuilder)super.mergeUnknownFields(unknownFields);
      }

      public final boolean isInitialized() {
         return true;
      }

      /**
       * Shares parseFromStream with the rest of the merge paths, so a failed read still keeps
       * whatever fields were parsed.
       */
      public final AbstractMessage.Builder mergeFrom(CodedInputStream stream, ExtensionRegistryLite registry) throws IOException {
         this.parseFromStream(stream, registry);
         return this;
      }

      /**
       * A nonzero value overwrites the builder's value, while 0 leaves it alone: a builder holding
       * 7 merged with a message holding 0 keeps 7. Unknown fields are always merged in.
       */
      public final void mergeFromMessage(ValueMessage message) {
         if (message == ValueMessage.DEFAULT_INSTANCE) {
            return;
         } else {
            if (message.value_ != 0L) {
               this.value_ = message.value_;
               this.onChanged();
            }

            super.mergeUnknownFields(ValueMessage.unknownFieldsOf(message));
            this.onChanged();
         }
      }

      /**
       * A ValueMessage takes the direct field merge. Any other message goes through the
       * superclass's descriptor-based merge.
       */
      public final AbstractMessage.Builder mergeFrom(Message other) {
         if (other instanceof ValueMessage) {
            this.mergeFromMessage((ValueMessage)other);
         } else {
            super.mergeFrom(other);
         }
         return this;
      }

      /**
       * If parsing fails, the unfinished message is still merged in the finally block before the
       * unwrapped IOException reaches the caller. So fields read before the error stay in the
       * builder.
       */
      public final void parseFromStream(CodedInputStream stream, ExtensionRegistryLite registry) throws IOException {
         ValueMessage parsed = null;

         try {
            parsed = ValueMessage.PARSER.parsePartialFrom(stream, registry);
         } catch (InvalidProtocolBufferException e) {
            parsed = (ValueMessage)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            // parsed is null only when the exception carried no unfinished message. In that case
            // there is nothing to merge.
            if (parsed != null) {
               this.mergeFromMessage(parsed);
            }

         }
      }
   }
}
