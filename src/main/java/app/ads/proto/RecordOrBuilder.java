/*
 * Read contract shared by Record and Record.Builder, adding nothing to MessageOrBuilder.
 */
package app.ads.proto;

import com.google.protobuf.MessageOrBuilder;

public interface RecordOrBuilder extends
    MessageOrBuilder {

}
