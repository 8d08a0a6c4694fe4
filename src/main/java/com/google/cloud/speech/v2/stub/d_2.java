package com.google.cloud.speech.v2.stub;

import android.content.Context;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.api.gax.httpjson.FieldsExtractor;
import com.google.cloud.location.GetLocationRequest;
import com.google.cloud.location.ListLocationsRequest;
import com.google.cloud.speech.v2.GetRecognizerRequest;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

// Forwards to a field extractor, version extractor or continuation, chosen by index.
public final class d_2
    implements FieldsExtractor, LibraryVersionComponent.VersionExtractor, SuccessContinuation {
  /**
   * The three methods use separate index ranges: 0 to 7 for extract_2, 8 to 11 for extract, and 12
   * to 14 for then. Each default branch catches every index outside that method's own cases.
   */
  public final int a;

  public d_2(int methodIndex) {
    a = methodIndex;
  }

  // Shares its erasure with extract(Object) below, so it cannot be declared under that name too.
  public final Object extract_2(Object request) {
    // Interface calls reach extract below, not this method, so this one runs only when called by
    // name.
    switch (a) {
      case 0:
        return HttpJsonSpeechStub.V0((GetRecognizerRequest) request);
      case 1:
        return HttpJsonSpeechStub.h0((ListLocationsRequest) request);
      case 2:
        return HttpJsonSpeechStub.P0((ListLocationsRequest) request);
      case 3:
        return HttpJsonSpeechStub.m((GetLocationRequest) request);
      case 4:
        return HttpJsonSpeechStub.g0((GetLocationRequest) request);
      case 5:
        return HttpJsonSpeechStub.c((GetLocationRequest) request);
      case 6:
        return HttpJsonSpeechStub.B0((GetRecognizerRequest) request);
      default:
        return HttpJsonSpeechStub.f((GetRecognizerRequest) request);
    }
  }

  @Override
  public final String extract(Object input) {
    // Index 11, and any index not listed, calls FirebaseCommonRegistrar.a. A non-Context input
    // throws ClassCastException.
    switch (a) {
      case 8:
        return FirebaseCommonRegistrar.b((Context) input);
      case 9:
        return FirebaseCommonRegistrar.c((Context) input);
      case 10:
        return FirebaseCommonRegistrar.d((Context) input);
      default:
        return FirebaseCommonRegistrar.a((Context) input);
    }
  }

  @Override
  public final Task then(Object input) {
    // Indices 12 and 14 both expect a continuation input of a matching type, or the cast throws
    // ClassCastException.
    switch (a) {
      case 12:
        return FirebaseRemoteConfig.e((ConfigContainer) input);
      case 13:
        return FirebaseRemoteConfig.a((ConfigFetchHandler.FetchResponse) input);
      default:
        return FirebaseRemoteConfig.c((ConfigFetchHandler.FetchResponse) input);
    }
  }
}
