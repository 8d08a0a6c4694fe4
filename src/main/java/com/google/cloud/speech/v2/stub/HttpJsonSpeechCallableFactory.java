/*
 * Builds the HTTP/JSON callables that a speech stub uses, handing each kind of call (unary, paged,
 * batching, server-streaming, long-running) to the matching static builder in
 * HttpJsonCallableFactory. Only the long-running path adds steps of its own. It sends the first
 * request as a plain unary call, turns the returned Operation into a snapshot, and then hands
 * later status checks to the operations stub. The class has no fields, so its methods share no
 * state.
 */
package com.google.cloud.speech.v2.stub;

import com.google.api.core.BetaApi;
import com.google.api.gax.httpjson.HttpJsonCallSettings;
import com.google.api.gax.httpjson.HttpJsonCallableFactory;
import com.google.api.gax.httpjson.HttpJsonOperationSnapshotCallable;
import com.google.api.gax.httpjson.HttpJsonStubCallableFactory;
import com.google.api.gax.httpjson.longrunning.stub.OperationsStub;
import com.google.api.gax.rpc.BatchingCallSettings;
import com.google.api.gax.rpc.ClientContext;
import com.google.api.gax.rpc.OperationCallSettings;
import com.google.api.gax.rpc.OperationCallable;
import com.google.api.gax.rpc.PagedCallSettings;
import com.google.api.gax.rpc.ServerStreamingCallSettings;
import com.google.api.gax.rpc.ServerStreamingCallable;
import com.google.api.gax.rpc.UnaryCallSettings;
import com.google.api.gax.rpc.UnaryCallable;
import com.google.longrunning.Operation;

@BetaApi
public class HttpJsonSpeechCallableFactory
    implements HttpJsonStubCallableFactory<Operation, OperationsStub> {

  @Override
  @BetaApi(
      "The surface for long-running operations is not stable yet and may change in the future.")
  public <RequestT, ResponseT, MetadataT>
      OperationCallable<RequestT, ResponseT, MetadataT> createOperationCallable(
          HttpJsonCallSettings<RequestT, Operation> httpJsonCallSettings,
          OperationCallSettings<RequestT, ResponseT, MetadataT> operationCallSettings,
          ClientContext clientContext,
          OperationsStub operationsStub) {
    // The first request uses only the initial-call part of operationCallSettings, so its retry and
    // timeout settings are kept apart from the settings used for later status checks.
    UnaryCallable<RequestT, Operation> innerCallable =
        HttpJsonCallableFactory.createBaseUnaryCallable(
            httpJsonCallSettings, operationCallSettings.getInitialCallSettings(), clientContext);
    // The method descriptor's snapshot factory turns the raw Operation into a snapshot, which lets
    // the operation callable read the operation's name, done flag and result.
    HttpJsonOperationSnapshotCallable<RequestT, Operation> initialCallable =
        new HttpJsonOperationSnapshotCallable<RequestT, Operation>(
            innerCallable,
            httpJsonCallSettings.getMethodDescriptor().getOperationSnapshotFactory());
    // Later status checks go through operationsStub's long-running client, not innerCallable, so
    // only the first request uses httpJsonCallSettings.
    return HttpJsonCallableFactory.createOperationCallable(
        operationCallSettings, clientContext, operationsStub.longRunningClient(), initialCallable);
  }

  @Override
  public <RequestT, ResponseT> UnaryCallable<RequestT, ResponseT> createBatchingCallable(
      HttpJsonCallSettings<RequestT, ResponseT> callSettings,
      BatchingCallSettings<RequestT, ResponseT> batchingCallSettings,
      ClientContext clientContext) {
    return HttpJsonCallableFactory.createBatchingCallable(
        callSettings, batchingCallSettings, clientContext);
  }

  /**
   * pagedCallSettings wraps each ResponseT in a PagedListResponseT, so callers get a page object
   * instead of the bare response.
   */
  @Override
  public <RequestT, ResponseT, PagedListResponseT>
      UnaryCallable<RequestT, PagedListResponseT> createPagedCallable(
          HttpJsonCallSettings<RequestT, ResponseT> httpJsonCallSettings,
          PagedCallSettings<RequestT, ResponseT, PagedListResponseT> pagedCallSettings,
          ClientContext clientContext) {
    return HttpJsonCallableFactory.createPagedCallable(
        httpJsonCallSettings, pagedCallSettings, clientContext);
  }

  @Override
  public <RequestT, ResponseT> UnaryCallable<RequestT, ResponseT> createUnaryCallable(
      HttpJsonCallSettings<RequestT, ResponseT> httpJsonCallSettings,
      UnaryCallSettings<RequestT, ResponseT> callSettings,
      ClientContext clientContext) {
    return HttpJsonCallableFactory.createUnaryCallable(
        httpJsonCallSettings, callSettings, clientContext);
  }

  /**
   * The streaming settings are passed through as they are.
   */
  @Override
  public <RequestT, ResponseT>
      ServerStreamingCallable<RequestT, ResponseT> createServerStreamingCallable(
          HttpJsonCallSettings<RequestT, ResponseT> httpJsonCallSettings,
          ServerStreamingCallSettings<RequestT, ResponseT> callSettings,
          ClientContext clientContext) {
    return HttpJsonCallableFactory.createServerStreamingCallable(
        httpJsonCallSettings, callSettings, clientContext);
  }
}
