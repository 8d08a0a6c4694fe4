package com.google.cloud.speech.v2.stub;

import com.google.api.gax.rpc.RequestParamsExtractor;
import com.google.cloud.location.GetLocationRequest;
import com.google.cloud.location.ListLocationsRequest;
import com.google.cloud.speech.v2.BatchRecognizeRequest;
import com.google.cloud.speech.v2.CreateCustomClassRequest;
import com.google.cloud.speech.v2.CreatePhraseSetRequest;
import com.google.cloud.speech.v2.CreateRecognizerRequest;
import com.google.cloud.speech.v2.DeleteCustomClassRequest;
import com.google.cloud.speech.v2.DeletePhraseSetRequest;
import com.google.cloud.speech.v2.DeleteRecognizerRequest;
import com.google.cloud.speech.v2.GetConfigRequest;
import com.google.cloud.speech.v2.GetCustomClassRequest;
import com.google.cloud.speech.v2.GetPhraseSetRequest;
import com.google.cloud.speech.v2.GetRecognizerRequest;
import com.google.cloud.speech.v2.ListCustomClassesRequest;
import com.google.cloud.speech.v2.ListPhraseSetsRequest;
import com.google.cloud.speech.v2.ListRecognizersRequest;
import com.google.cloud.speech.v2.RecognizeRequest;
import com.google.cloud.speech.v2.UndeleteCustomClassRequest;
import com.google.cloud.speech.v2.UndeletePhraseSetRequest;
import com.google.cloud.speech.v2.UndeleteRecognizerRequest;
import com.google.cloud.speech.v2.UpdateConfigRequest;
import com.google.cloud.speech.v2.UpdateCustomClassRequest;
import com.google.cloud.speech.v2.UpdatePhraseSetRequest;
import com.google.cloud.speech.v2.UpdateRecognizerRequest;

import java.util.Map;

// Forwards to one of the stubs' request-params extractors, chosen by the index given at construction.
public final class a_2 implements RequestParamsExtractor {
  /**
   * Fixed at construction, this index alone picks the branch in extract. The caller must pass a
   * request of the type that branch casts to.
   */
  public final int a;

  /**
   * Any int is accepted. Values above 26 and all negative values reach the default branch.
   */
  public a_2(int methodIndex) {
    a = methodIndex;
  }

  @Override
  public final Map<String, String> extract(Object request) {
    // Cases 0 to 3 call GrpcSpeechStub and the rest call HttpJsonSpeechStub. Renumbering or
    // reordering cases changes which extractor an existing index reaches.
    switch (a) {
      case 0:
        // A request of any other type throws ClassCastException here, before any extractor runs.
        return GrpcSpeechStub.p((RecognizeRequest) request);
      case 1:
        return GrpcSpeechStub.c((BatchRecognizeRequest) request);
      case 2:
        return GrpcSpeechStub.i((GetConfigRequest) request);
      case 3:
        return GrpcSpeechStub.w((UpdateConfigRequest) request);
      case 4:
        return HttpJsonSpeechStub.e1((CreateRecognizerRequest) request);
      case 5:
        return HttpJsonSpeechStub.t((CreateCustomClassRequest) request);
      case 6:
        return HttpJsonSpeechStub.R((ListCustomClassesRequest) request);
      case 7:
        return HttpJsonSpeechStub.J0((GetCustomClassRequest) request);
      case 8:
        return HttpJsonSpeechStub.a0((UpdateCustomClassRequest) request);
      case 9:
        return HttpJsonSpeechStub.K0((DeleteCustomClassRequest) request);
      case 10:
        return HttpJsonSpeechStub.Y((UndeleteCustomClassRequest) request);
      case 11:
        return HttpJsonSpeechStub.h((CreatePhraseSetRequest) request);
      case 12:
        return HttpJsonSpeechStub.X0((ListPhraseSetsRequest) request);
      case 13:
        return HttpJsonSpeechStub.N((GetPhraseSetRequest) request);
      case 14:
        return HttpJsonSpeechStub.Q((UpdatePhraseSetRequest) request);
      case 15:
        return HttpJsonSpeechStub.D((ListRecognizersRequest) request);
      case 16:
        return HttpJsonSpeechStub.d1((DeletePhraseSetRequest) request);
      case 17:
        return HttpJsonSpeechStub.W((UndeletePhraseSetRequest) request);
      case 18:
        return HttpJsonSpeechStub.O0((ListLocationsRequest) request);
      case 19:
        return HttpJsonSpeechStub.N0((GetLocationRequest) request);
      case 20:
        return HttpJsonSpeechStub.P((GetRecognizerRequest) request);
      case 21:
        return HttpJsonSpeechStub.b1((UpdateRecognizerRequest) request);
      case 22:
        return HttpJsonSpeechStub.L((DeleteRecognizerRequest) request);
      case 23:
        return HttpJsonSpeechStub.z0((UndeleteRecognizerRequest) request);
      case 24:
        // The same request type appears twice. RecognizeRequest is at 0 and 24,
        // BatchRecognizeRequest at 1 and 25, GetConfigRequest at 2 and 26, and UpdateConfigRequest
        // at 3 and the default. So the index, not the type, picks the stub.
        return HttpJsonSpeechStub.S((RecognizeRequest) request);
      case 25:
        return HttpJsonSpeechStub.V((BatchRecognizeRequest) request);
      case 26:
        return HttpJsonSpeechStub.i0((GetConfigRequest) request);
      // Every index with no case of its own lands here, so it must be given an
      // UpdateConfigRequest.
      default:
        return HttpJsonSpeechStub.A((UpdateConfigRequest) request);
    }
  }
}
