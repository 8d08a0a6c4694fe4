package com.google.cloud.speech.v2.stub;

import com.google.api.gax.httpjson.FieldsExtractor;
import com.google.api.gax.httpjson.OperationSnapshotFactory;
import com.google.api.gax.longrunning.OperationSnapshot;
import com.google.cloud.speech.v2.BatchRecognizeRequest;
import com.google.cloud.speech.v2.CreateCustomClassRequest;
import com.google.cloud.speech.v2.CreateRecognizerRequest;
import com.google.cloud.speech.v2.DeleteCustomClassRequest;
import com.google.cloud.speech.v2.GetConfigRequest;
import com.google.cloud.speech.v2.GetCustomClassRequest;
import com.google.cloud.speech.v2.ListCustomClassesRequest;
import com.google.cloud.speech.v2.ListRecognizersRequest;
import com.google.cloud.speech.v2.UpdateConfigRequest;
import com.google.cloud.speech.v2.UpdateCustomClassRequest;
import com.google.longrunning.Operation;

// Forwards to one of the HTTP/JSON stub's field extractors or snapshot factories, chosen by index.
public final class b_2 implements FieldsExtractor, OperationSnapshotFactory {
  /**
   * The same index serves both create and extract. Indices are grouped by request type. For
   * example, 0 to 2 read fields from a BatchRecognizeRequest and 3 builds that request's snapshot.
   */
  public final int a;

  public b_2(int methodIndex) {
    a = methodIndex;
  }

  @Override
  public final OperationSnapshot create(Object request, Object response) {
    // Only 3, 14 and 16 have their own case. Every other index, including all extractor indices,
    // reaches the default and casts to UpdateCustomClassRequest.
    switch (a) {
      case 3:
        // A response that is not an Operation throws ClassCastException.
        return HttpJsonSpeechStub.r0((BatchRecognizeRequest) request, (Operation) response);
      case 14:
        return HttpJsonSpeechStub.H0((CreateCustomClassRequest) request, (Operation) response);
      case 16:
        return HttpJsonSpeechStub.I((CreateRecognizerRequest) request, (Operation) response);
      default:
        return HttpJsonSpeechStub.Y0((UpdateCustomClassRequest) request, (Operation) response);
    }
  }

  @Override
  public final Object extract(Object request) {
    // Indices 3, 14, 16 and 25 have no case here. Like any other unlisted value, they reach the
    // default and are cast to DeleteCustomClassRequest.
    switch (a) {
      case 0:
        return HttpJsonSpeechStub.f0((BatchRecognizeRequest) request);
      case 1:
        return HttpJsonSpeechStub.q0((BatchRecognizeRequest) request);
      case 2:
        return HttpJsonSpeechStub.F((BatchRecognizeRequest) request);
      case 4:
        return HttpJsonSpeechStub.O((GetConfigRequest) request);
      case 5:
        return HttpJsonSpeechStub.B((CreateRecognizerRequest) request);
      case 6:
        return HttpJsonSpeechStub.c1((GetConfigRequest) request);
      case 7:
        return HttpJsonSpeechStub.i((GetConfigRequest) request);
      case 8:
        return HttpJsonSpeechStub.M0((UpdateConfigRequest) request);
      case 9:
        return HttpJsonSpeechStub.b((UpdateConfigRequest) request);
      case 10:
        return HttpJsonSpeechStub.R0((UpdateConfigRequest) request);
      case 11:
        return HttpJsonSpeechStub.v((CreateCustomClassRequest) request);
      case 12:
        return HttpJsonSpeechStub.x0((CreateCustomClassRequest) request);
      case 13:
        return HttpJsonSpeechStub.c0((CreateCustomClassRequest) request);
      case 15:
        return HttpJsonSpeechStub.p((ListCustomClassesRequest) request);
      case 17:
        return HttpJsonSpeechStub.D0((ListCustomClassesRequest) request);
      case 18:
        return HttpJsonSpeechStub.u((ListCustomClassesRequest) request);
      case 19:
        return HttpJsonSpeechStub.T0((GetCustomClassRequest) request);
      case 20:
        return HttpJsonSpeechStub.C0((GetCustomClassRequest) request);
      case 21:
        return HttpJsonSpeechStub.a((GetCustomClassRequest) request);
      case 22:
        return HttpJsonSpeechStub.z((UpdateCustomClassRequest) request);
      case 23:
        return HttpJsonSpeechStub.n((UpdateCustomClassRequest) request);
      case 24:
        return HttpJsonSpeechStub.w((UpdateCustomClassRequest) request);
      case 26:
        return HttpJsonSpeechStub.u0((DeleteCustomClassRequest) request);
      case 27:
        // This index takes a ListRecognizersRequest, even though the indices on both sides take
        // DeleteCustomClassRequest.
        return HttpJsonSpeechStub.J((ListRecognizersRequest) request);
      case 28:
        return HttpJsonSpeechStub.x((DeleteCustomClassRequest) request);
      default:
        return HttpJsonSpeechStub.w0((DeleteCustomClassRequest) request);
    }
  }
}
