package com.google.cloud.speech.v2.stub;

import com.google.api.gax.httpjson.FieldsExtractor;
import com.google.api.gax.httpjson.OperationSnapshotFactory;
import com.google.api.gax.longrunning.OperationSnapshot;
import com.google.cloud.location.ListLocationsRequest;
import com.google.cloud.speech.v2.CreatePhraseSetRequest;
import com.google.cloud.speech.v2.DeleteCustomClassRequest;
import com.google.cloud.speech.v2.DeletePhraseSetRequest;
import com.google.cloud.speech.v2.GetPhraseSetRequest;
import com.google.cloud.speech.v2.ListPhraseSetsRequest;
import com.google.cloud.speech.v2.ListRecognizersRequest;
import com.google.cloud.speech.v2.UndeleteCustomClassRequest;
import com.google.cloud.speech.v2.UndeletePhraseSetRequest;
import com.google.cloud.speech.v2.UpdatePhraseSetRequest;
import com.google.longrunning.Operation;

// Forwards to one of the HTTP/JSON stub's snapshot factories or field extractors, chosen by index.
public final class c implements OperationSnapshotFactory, FieldsExtractor {
  /**
   * One index drives both create and extract. For example, 1 to 3 read fields from an
   * UndeleteCustomClassRequest and 4 builds its snapshot. Likewise, 5 to 7 read from a
   * CreatePhraseSetRequest and 9 builds its snapshot.
   */
  public final int a;

  public c(int methodIndex) {
    a = methodIndex;
  }

  @Override
  public final OperationSnapshot create(Object request, Object response) {
    // Only 0, 4, 9, 20 and 24 have their own case. Every other index, extractor indices included,
    // reaches the default and casts to UndeletePhraseSetRequest.
    switch (a) {
      case 0:
        // Index 0 builds a snapshot for DeleteCustomClassRequest, but no extractor case here takes
        // that type.
        return HttpJsonSpeechStub.d0((DeleteCustomClassRequest) request, (Operation) response);
      case 4:
        return HttpJsonSpeechStub.Q0((UndeleteCustomClassRequest) request, (Operation) response);
      case 9:
        return HttpJsonSpeechStub.s0((CreatePhraseSetRequest) request, (Operation) response);
      case 20:
        return HttpJsonSpeechStub.L0((UpdatePhraseSetRequest) request, (Operation) response);
      case 24:
        return HttpJsonSpeechStub.d((DeletePhraseSetRequest) request, (Operation) response);
      default:
        return HttpJsonSpeechStub.G0((UndeletePhraseSetRequest) request, (Operation) response);
    }
  }

  @Override
  public final Object extract(Object request) {
    // Indices 0, 4, 9, 20 and 24, like any unlisted value, reach the default and are cast to
    // ListLocationsRequest.
    switch (a) {
      case 1:
        return HttpJsonSpeechStub.k0((UndeleteCustomClassRequest) request);
      case 2:
        return HttpJsonSpeechStub.q((UndeleteCustomClassRequest) request);
      case 3:
        return HttpJsonSpeechStub.Z((UndeleteCustomClassRequest) request);
      case 5:
        return HttpJsonSpeechStub.U((CreatePhraseSetRequest) request);
      case 6:
        return HttpJsonSpeechStub.A0((CreatePhraseSetRequest) request);
      case 7:
        return HttpJsonSpeechStub.e0((CreatePhraseSetRequest) request);
      case 8:
        // This index takes a ListRecognizersRequest, breaking the grouping by type around it.
        return HttpJsonSpeechStub.X((ListRecognizersRequest) request);
      case 10:
        return HttpJsonSpeechStub.y((ListPhraseSetsRequest) request);
      case 11:
        return HttpJsonSpeechStub.T((ListPhraseSetsRequest) request);
      case 12:
        return HttpJsonSpeechStub.r((ListPhraseSetsRequest) request);
      case 13:
        return HttpJsonSpeechStub.M((GetPhraseSetRequest) request);
      case 14:
        return HttpJsonSpeechStub.n0((GetPhraseSetRequest) request);
      case 15:
        return HttpJsonSpeechStub.a1((GetPhraseSetRequest) request);
      case 16:
        return HttpJsonSpeechStub.W0((UpdatePhraseSetRequest) request);
      case 17:
        return HttpJsonSpeechStub.j0((UpdatePhraseSetRequest) request);
      case 18:
        return HttpJsonSpeechStub.C((UpdatePhraseSetRequest) request);
      case 19:
        return HttpJsonSpeechStub.t0((ListRecognizersRequest) request);
      case 21:
        return HttpJsonSpeechStub.E0((DeletePhraseSetRequest) request);
      case 22:
        return HttpJsonSpeechStub.F0((DeletePhraseSetRequest) request);
      case 23:
        return HttpJsonSpeechStub.H((DeletePhraseSetRequest) request);
      case 25:
        return HttpJsonSpeechStub.e((UndeletePhraseSetRequest) request);
      case 26:
        return HttpJsonSpeechStub.v0((UndeletePhraseSetRequest) request);
      case 27:
        return HttpJsonSpeechStub.Z0((UndeletePhraseSetRequest) request);
      default:
        return HttpJsonSpeechStub.g((ListLocationsRequest) request);
    }
  }
}
