/*
 * Turns app-level calls into server requests through the SecretService endpoints, one public
 * method per call. Each method fills a request object from its arguments and hands it to the
 * matching service method together with a Retrofit callback. Many calls wrap the caller's callback
 * with transformAndIntercept: the raw response is first mapped to the type the caller wants, then
 * every configured ResponseInterceptor sees the result or error, and only then does the caller's
 * callback run. The other calls pass the caller's callback straight to the service, so the
 * interceptors never see those responses. The client keeps no per-request state; the service and
 * the interceptor list given to the constructor are the only state its calls share.
 */
package com.lanmebex.android.api;

import android.net.Uri;
import android.util.Base64;

import com.google.common.base.Function;
import com.google.common.io.Files;
import com.lanmebex.android.api.SecretService.*;
import com.lanmebex.android.model.ClientLocation;
import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.model.PushStatus;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.net.ResponseInterceptor;
import com.lanmebex.android.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds no state beyond its two final fields, so one instance can issue any number of calls; every
 * method returns at once and reports its outcome only through the callback it was given.
 */
public class SecretClient {
    /**
     * Endpoint object that every public method calls into. The exceptions are post and
     * getLunjianList, which can return early without reaching it, and togglePromoLike, which picks
     * one of two endpoints.
     */
    private final SecretService service;
    /**
     * Stored by reference, not copied, so later changes the owner makes to this list are seen by
     * callbacks that run afterwards. InterceptingCallback walks it on every intercepted response,
     * so it must not be null by the time a response arrives.
     */
    private final List<? extends ResponseInterceptor> responseInterceptors;

    /**
     * Adapts a callback expecting R into one Retrofit can fill with A. On success the raw value
     * goes through func and the result is forwarded with the same Response; on failure the error
     * passes through unchanged and func is never called. If func throws, the exception escapes
     * success() and forward receives neither call. Example: in auth, A is AuthResponse and R is
     * SecretUser, so forward is handed authResponse.getCurrentUser().
     */
    private static <A, R> Callback<A> transformCallback(final Function<A, R> func,
                                                        final Callback<R> forward) {
        return new Callback<A>() {
            @Override
            public void success(A a, Response response) {
                forward.success(func.apply(a), response);
            }

            @Override
            public void failure(RetrofitError error) {
                forward.failure(error);
            }
        };
    }

    /**
     * Builds the chain Retrofit, then func, then interceptors, then innerCallback. Because the
     * mapping runs before the interceptors, they receive the converted value: for open they see a
     * SecretPost, not the OpenResponse it came from. Most callers pass an identity function only
     * so their response still goes through the interceptors.
     */
    private <A, R> Callback<A> transformAndIntercept(final Function<A, R> func,
                                                     final Callback<R> innerCallback) {
        return transformCallback(func, new InterceptingCallback<R>(innerCallback));
    }

    /**
     * Non-static, so it reads the enclosing client's interceptor list when a response arrives, not
     * when the callback is created. It hands each result to every interceptor in list order and
     * then to next, once each.
     */
    private class InterceptingCallback<T> implements Callback<T> {
        private final Callback<T> next;

        InterceptingCallback(Callback<T> next) {
            this.next = next;
        }

        @Override
        public void success(T obj, Response response) {
            // Each interceptor runs inside its own try, so a throw from one is logged and the
            // remaining interceptors and next still run. With an empty list the result goes
            // straight to next.
            for (ResponseInterceptor ri : responseInterceptors) {
                try {
                    ri.success(obj, response);
                } catch (Throwable t) {
                    Log.w("ResponseInterceptor", "Exception running success() for interceptor: " + ri.getClass(), t);
                }
            }
            // next runs only after every interceptor has returned, so whatever they record from
            // this response is already done when the caller's code sees it.
            next.success(obj, response);
        }

        @Override
        public void failure(RetrofitError error) {
            // The failure path mirrors success: every interceptor gets error() before the caller's
            // failure(), and a throwing interceptor is logged and skipped in the same way.
            for (ResponseInterceptor ri : responseInterceptors) {
                try {
                    ri.error(error);
                } catch (Throwable t) {
                    Log.w("ResponseInterceptor", "Exception running failure() for interceptor: " + ri.getClass(), t);
                }
            }
            next.failure(error);
        }
    }

    /**
     * Neither argument is checked. A null service fails on the first call of any method that
     * reaches it, while a null interceptor list fails only when an intercepted response comes
     * back.
     */
    public SecretClient(SecretService service,
                        List<? extends ResponseInterceptor> interceptors) {
        this.service = service;
        this.responseInterceptors = interceptors;
    }

    /**
     * Sends an empty AuthRequest. The caller receives only the current user taken from the
     * response, and the interceptors see that SecretUser rather than the whole AuthResponse.
     */
    public void auth(Callback<SecretUser> cb) {
        service.auth(
                new AuthRequest(),
                transformAndIntercept(
                        new Function<AuthResponse, SecretUser>() {
                            @Override
                            public SecretUser apply(AuthResponse authResponse) {
                                return authResponse.getCurrentUser();
                            }
                        }, cb));
    }

    /**
     * The identity mapping exists only to route the response through the interceptors; the caller
     * receives the TickleResponse object unchanged.
     */
    public void tickle(String registrationId, Callback<TickleResponse> cb) {
        TickleRequest request = new TickleRequest();
        request.RegistrationId = registrationId;
        service.tickle(request, transformAndIntercept(
                new Function<TickleResponse, TickleResponse>() {
                    @Override
                    public TickleResponse apply(TickleResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * Same identity routing as tickle; only the status id goes into the request.
     */
    public void stream_ready(String StatusId, Callback<StreamReadyResponse> cb) {
        StreamReadyRequest request = new StreamReadyRequest();
        request.StatusId = StatusId;
        service.stream_ready(request, transformAndIntercept(
                new Function<StreamReadyResponse, StreamReadyResponse>() {
                    @Override
                    public StreamReadyResponse apply(StreamReadyResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * The login argument is sent as the PhoneNumber field, with the password beside it. The
     * response reaches the interceptors and then the caller unchanged.
     */
    public void login(String login, String password, ClientLocation location,
                      String deviceId,
                      Callback<LoginResponse> cb) {
        LoginRequest req = new LoginRequest();
        req.PhoneNumber = login;
        req.Password = password;
        service.login(req,
                transformAndIntercept(new Function<LoginResponse, LoginResponse>() {
                    @Override
                    public LoginResponse apply(LoginResponse loginResponse) {
                        return loginResponse;
                    }
                }, cb));
    }

    /**
     * The token is sent as ApnsDeviceToken; the response goes through the interceptors unchanged.
     */
    public void logout(String apnsToken, Callback<LogoutResponse> cb) {
        LogoutRequest req = new LogoutRequest();
        req.ApnsDeviceToken = apnsToken;
        service.logout(req,
                transformAndIntercept(new Function<LogoutResponse, LogoutResponse>() {
                    @Override
                    public LogoutResponse apply(LogoutResponse logoutResponse) {
                        return logoutResponse;
                    }
                }, cb));
    }

    /**
     * The caller's callback goes straight to the service here, unlike the calls above, so the
     * interceptors never see this response or its errors.
     */
    public void changeUserInfo(String univeristy, String department, Callback<ChangeUserInfoResponse> cb) {
        ChangeUserInfoRequest req = new ChangeUserInfoRequest();
        req.University = univeristy;
        req.Department = department;
        service.changeUserInfo(req,cb);
    }

    /**
     * Direct callback path, so no interceptors. Only the phone number is sent.
     */
    public void getVerficationCode(String phoneNumber, Callback<VerficationCodeResponse> cb) {
        VerficationCodeRequest req = new VerficationCodeRequest();
        req.PhoneNumber = phoneNumber;
        service.getVerficationCode(req, cb);
    }

    /**
     * All four strings are copied into the request as given, with the reset argument in
     * ResetToken. The callback is passed straight through, so no interceptors run.
     */
    public void resetPassword(String phoneNumber, String newPassword, String verificaionCode, String reset, Callback<EmptyReadResponse> callback) {
        ResetPasswordRequest req = new ResetPasswordRequest();
        req.PhoneNumber = phoneNumber;
        req.NewPassword = newPassword;
        req.VerificationCode = verificaionCode;
        req.ResetToken = reset;
        service.resetPassword(req, callback);
    }

    /**
     * The college argument fills Department and invite_c fills InvitationCode; Gender is sent as
     * the given int. The response goes through the interceptors unchanged.
     */
    public void signup(String email, String phoneNumber, String password,
                       ClientLocation location,
                       String deviceId, String University, String college, int Gender,
                       String invite_c,
                       Callback<SignupResponse> cb) {
        SignupRequest req = new SignupRequest();
        req.PhoneNumber = phoneNumber;
        req.Password = password;
        req.Email = email;
        req.University = University;
        req.Department = college;
        req.Gender = Gender;
        req.InvitationCode = invite_c;
        service.signup(req,
                transformAndIntercept(new Function<SignupResponse, SignupResponse>() {
                    @Override
                    public SignupResponse apply(SignupResponse signupResponse) {
                        return signupResponse;
                    }
                }, cb));
    }

    /**
     * The Login argument is copied as is; the response goes through the interceptors unchanged.
     */
    public void forgot_password(String Login, Callback<RequestPasswordChangeResponse> cb) {
        RequestPasswordChangeRequest req = new RequestPasswordChangeRequest();
        req.Login = Login;
        service.forgot_password(req,
                transformAndIntercept(new Function<RequestPasswordChangeResponse, RequestPasswordChangeResponse>() {
                    @Override
                    public RequestPasswordChangeResponse apply(RequestPasswordChangeResponse requestPasswordChangeResponse) {
                        return requestPasswordChangeResponse;
                    }
                }, cb));
    }

    /**
     * Copies a pending post into a PostRequest and attaches its image in at most one way. An
     * existing CDN URL wins: the URL is sent and ImageData is set to null. Otherwise, if the post
     * has an image, the file is read and sent inline as Base64 text and the URL is set to null.
     * With neither, both image fields keep the request's defaults, while HasImage still comes from
     * getImageSelected.
     */
    public void post(PendingSecretPost pendingSecretPost, String selectedChannel,
                     Callback<PostResponse> cb) {
        PostRequest request = new PostRequest();
        request.ClientId = pendingSecretPost.getClientId();
        request.Message = pendingSecretPost.message;
        request.HasImage = pendingSecretPost.getImageSelected();
        // A channel of "0" is sent as an empty ChannelId, and any other value is sent as is.
        // selectedChannel must not be null, since equals is called on it.
        request.ChannelId = selectedChannel.equals("0") ? "" : selectedChannel;
        request.PromoId = pendingSecretPost.getPromoId();
        if (pendingSecretPost.getClientImageCdnUrl() != null) {
            request.ClientImageCdnUrl = pendingSecretPost.getClientImageCdnUrl();
            request.ImageData = null;
            Log.d("Upload_Type", "CDN URL");
        } else if (pendingSecretPost.hasImage()) {
            request.ClientImageCdnUrl = null;
            Log.d("Upload_Type", "Image Data");
            Uri pendingUri = pendingSecretPost.getPendingUri();
            // Only the Uri's path is used, and it is treated as a path on the local file system.
            File pendingImage = new File(pendingUri.getPath());
            try {
                // The whole file is held in memory, first as raw bytes and then as the larger
                // encoded string. Base64.DEFAULT wraps the output with line breaks.
                request.ImageData = Base64.encodeToString(Files.toByteArray(pendingImage), Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure goes straight to cb as an unexpected RetrofitError with no URL,
                // so the interceptors never see it. The return means no request is sent and the
                // location fields below are never filled.
                cb.failure(RetrofitError.unexpectedError(null, e));
                return;
            }
        }
        // Reached only when the image step above succeeded or was skipped.
        request.Location = pendingSecretPost.getmLocation();
        request.Lat = pendingSecretPost.getLat();
        request.Lng = pendingSecretPost.getLng();
        request.IsBright = pendingSecretPost.isBright;
        // On success the PostResponse is passed through the interceptors unchanged.
        service.post(request, transformAndIntercept(
                new Function<PostResponse, PostResponse>() {
                    @Override
                    public PostResponse apply(PostResponse postResponse) {
                        return postResponse;
                    }
                }, cb));
    }

    /**
     * The caller builds the FeedRequest itself; this method adds only the interceptor routing.
     */
    public void stream(FeedRequest request, Callback<FeedResponse> cb) {
        service.stream(request,
                transformAndIntercept(new Function<FeedResponse, FeedResponse>() {
                    @Override
                    public FeedResponse apply(FeedResponse feedResponse) {
                        return feedResponse;
                    }
                }, cb));
    }

    /**
     * The refresh flag is a boxed Boolean and is stored as given. The continuation token is set on
     * every call, whether or not this is a refresh.
     */
    public void channelStream(String channelId, Boolean refresh, String token,
                              Callback<ChannelStreamResponse> cb) {
        ChannelStreamRequest request = new ChannelStreamRequest();
        request.ChannelId = channelId;
        request.PullToRefresh = refresh;
        request.ContinuationToken = token;
        service.getChannelStream(request,
                transformAndIntercept(new Function<ChannelStreamResponse, ChannelStreamResponse>() {
                    @Override
                    public ChannelStreamResponse apply(ChannelStreamResponse channelStreamResponse) {
                        return channelStreamResponse;
                    }
                }, cb));
    }

    /**
     * Same as stream, for a caller-built MultiFeedRequest.
     */
    public void multiStream(MultiFeedRequest multiFeedRequest, Callback<MultiFeedResponse> callback) {
        service.multiStream(multiFeedRequest,
                transformAndIntercept(new Function<MultiFeedResponse, MultiFeedResponse>() {
                    @Override
                    public MultiFeedResponse apply(MultiFeedResponse feedResponse) {
                        return feedResponse;
                    }
                }, callback));
    }

    /**
     * Sends an empty request; the response goes through the interceptors unchanged.
     */
    public void resendEmailVerification(Callback<ResendEmailVerificationResponse> cb) {
        service.resendEmailVerification(
                new ResendEmailVerificationRequest(),
                transformAndIntercept(new Function<ResendEmailVerificationResponse, ResendEmailVerificationResponse>() {
                    @Override
                    public ResendEmailVerificationResponse apply(ResendEmailVerificationResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * Same shape as resendEmailVerification, for the phone endpoint.
     */
    public void resendPhoneVerification(Callback<ResendPhoneVerificationResponse> cb) {
        service.resendPhoneVerification(
                new ResendPhoneVerificationRequest(),
                transformAndIntercept(new Function<ResendPhoneVerificationResponse, ResendPhoneVerificationResponse>() {
                    @Override
                    public ResendPhoneVerificationResponse apply(ResendPhoneVerificationResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * Only the Secret field of the response reaches the interceptors and the caller. If that field
     * is null, they are called with null as the success value.
     */
    public void open(String secretId, Callback<SecretPost> cb) {
        OpenRequest request = new OpenRequest();
        request.Id = secretId;
        service.open(
                request,
                transformAndIntercept(new Function<OpenResponse, SecretPost>() {
                    @Override
                    public SecretPost apply(OpenResponse openResponse) {
                        return openResponse.Secret;
                    }
                }, cb));
    }

    /**
     * The id argument fills EmotionId. The callback goes straight to the service, as in every call
     * that does not use transformAndIntercept.
     */
    public void getExpDetail(String id, Callback<ExpDetailResponse> cb) {
        ExpDetailRequest request = new ExpDetailRequest();
        request.EmotionId = id;
        service.expDetail(request, cb);
    }

    /**
     * EmptyReadRequest serves as the body for several calls that take no arguments.
     */
    public void getExpShopList(Callback<ExpShopListResponse> cb) {
        EmptyReadRequest request = new EmptyReadRequest();
        service.expShopList(request, cb);
    }

    public void getChannelList(Callback<ChannelListResponse> cb) {
        ChannelListRequest request = new ChannelListRequest();
        service.getChannelList(request, cb);
    }

    public void getWhisperList(Callback<WhisperListResponse> cb) {
        WhisperListRequest request = new WhisperListRequest();
        service.getWhisperList(request, cb);
    }

    /**
     * On a refresh the token argument is ignored and never set. When loading more with a null
     * token the method returns without touching cb, so neither success nor failure fires; a caller
     * must not wait on a callback in that case. Example: getLunjianList(false, null, cb) sends
     * nothing, while getLunjianList(false, "t", cb) sends token "t".
     */
    public void getLunjianList(boolean pullToRefresh, String continuationToken,
                               Callback<LunjianResponse> cb) {
        LunjianRequest request = new LunjianRequest();
        request.PullToRefresh = pullToRefresh;
        if (!pullToRefresh) {
            // Loading more needs a continuation token; without one there is nothing to request
            if (continuationToken == null) {
                return;
            } else {
                request.ContinuationToken = continuationToken;
            }
        }
        service.getLunjianList(request, cb);
    }

    /**
     * The id is sent as WhisperId; direct callback path.
     */
    public void getMessageList(String id, Callback<MessageListResponse> cb) {
        MessageListRequest request = new MessageListRequest();
        request.WhisperId = id;
        service.getMessageList(request, cb);

    }

    /**
     * pageNumber is sent exactly as given, with no check on its range.
     */
    public void getLastestMessages(String id, int pageNumber, Callback<LastestMessagesResponse> callback) {
        LastestMessagesRequest request = new LastestMessagesRequest();
        request.WhisperId = id;
        request.PageNumber = pageNumber;
        service.getLastestMessages(request, callback);
    }

    /**
     * This request's id field is lower-case, unlike the Id fields used by other requests.
     */
    public void getSingleWhisper(String id, Callback<SingleWhisperResponse> cb) {
        SingleWhisperRequest request = new SingleWhisperRequest();
        request.id = id;
        service.getSingleWhisper(request, cb);
    }

    public void getConfigInfo(Callback<ConfigInfoResponse> cb) {
        EmptyReadRequest request = new EmptyReadRequest();
        service.getConfigInfo(request, cb);
    }

    /**
     * Argument order differs from field order: id fills WhisperId, receiver fills ReceiverId, the
     * messageId argument fills WhisperType and msgType fills MessageType.
     */
    public void sendWhisper(String id, String message, String messageId,
                            int msgType, String receiver, Callback<SendWhisperResponse> cb) {
        SendWhisperRequest request = new SendWhisperRequest();
        request.WhisperId = id;
        request.ReceiverId = receiver;
        request.Message = message;
        request.WhisperType = messageId;
        request.MessageType = msgType;
        service.sendWhisper(request, cb);
    }

    /**
     * The int isSticky is sent as StickyNo without any mapping.
     */
    public void stickyWhisper(String id, int isSticky, Callback<StickyWhisperResponse> cb) {
        StickyWhisperRequest request = new StickyWhisperRequest();
        request.WhisperId = id;
        request.StickyNo = isSticky;
        service.stickyWhisperById(request, cb);
    }

    /**
     * Only the whisper id is sent; direct callback path.
     */
    public void clearWhisperMessages(String id, Callback<ClearWhisperMessagesResponse> cb) {
        ClearWhisperMessagesRequest request = new ClearWhisperMessagesRequest();
        request.WhisperId = id;
        service.clearWhisperMessages(request, cb);
    }

    /**
     * Only the whisper id is sent; direct callback path.
     */
    public void markSingleWhisperRead(String id, Callback<MarkSingleWhisperReadResponse> cb) {
        MarkSingleWhisperReadRequest request = new MarkSingleWhisperReadRequest();
        request.WhisperId = id;
        service.markSingleWhisperRead(request, cb);
    }

    /**
     * postId is sent as Id; direct callback path.
     */
    public void getPostAuthorInfo(String postId, Callback<PostAuthorInfoResponse> cb) {
        PostAuthorInfoRequest request = new PostAuthorInfoRequest();
        request.Id = postId;
        service.getPostAuthorInfo(request, cb);
    }

    /**
     * notifyRead and notifyDelete both send an empty request and differ only in the endpoint they
     * call.
     */
    public void notifyRead(Callback<EmptyReadResponse> cb) {
        EmptyReadRequest request = new EmptyReadRequest();
        service.notifyRead(request, cb);
    }

    public void notifyDelete(Callback<EmptyReadResponse> cb) {
        EmptyReadRequest request = new EmptyReadRequest();
        service.notifyDelete(request, cb);
    }

    /**
     * pageNum is sent as PageNumber without a range check.
     */
    public void pullMySends(int pageNum, Callback<MySendsResponse> callback) {
        MySendsRequest request = new MySendsRequest();
        request.PageNumber = pageNum;
        service.PullMySends(request, callback);
    }

    /**
     * Both the promo id and the page number are sent as given.
     */
    public void pullDetailPromo(String promoId, int pageNum, Callback<DetailPromoResponse> callback) {
        DetailPromoRequest request = new DetailPromoRequest();
        request.Id = promoId;
        request.PageNumber = pageNum;
        service.pullDetailPromo(request, callback);
    }

    /**
     * The flag picks the endpoint: true calls likePromo and false calls unlikePromo. Both receive
     * the same request, which carries only the promo id.
     */
    public void togglePromoLike(String promoId, boolean isLiked, Callback<EmptyReadResponse> cb) {
        LikePromoRequest request = new LikePromoRequest();
        request.Id = promoId;
        if (isLiked) {
            service.likePromo(request, cb);
        } else {
            service.unlikePromo(request, cb);
        }

    }

    /**
     * The contacts list is stored in the request by reference, not copied. The response goes
     * through the interceptors unchanged.
     */
    public void connect_contacts(List<OpaqueContact> contacts,
                                 Callback<ConnectContactsResponse> cb) {
        ConnectContactsRequest request = new ConnectContactsRequest();
        request.Contacts = contacts;
        service.connect_contacts(request,
                transformAndIntercept(new Function<ConnectContactsResponse, ConnectContactsResponse>() {
                    @Override
                    public ConnectContactsResponse apply(ConnectContactsResponse connectContactsResponse) {
                        return connectContactsResponse;
                    }
                }, cb));
    }

    /**
     * The location object is stored as given; the response goes through the interceptors
     * unchanged.
     */
    public void update_location(ClientLocation location,
                                Callback<UpdateLocationResponse> cb) {
        UpdateLocationRequest request = new UpdateLocationRequest();
        request.Location = location;
        service.update_location(request,
                transformAndIntercept(new Function<UpdateLocationResponse, UpdateLocationResponse>() {
                    @Override
                    public UpdateLocationResponse apply(UpdateLocationResponse response) {
                        return response;
                    }
                }, cb));
    }

    /**
     * like, unlike, subscribe, unsubscribe and delete each send only the secret id as Id and pass
     * their response through the interceptors unchanged.
     */
    public void like(String secretId, Callback<LikeResponse> cb) {
        LikeRequest request = new LikeRequest();
        request.Id = secretId;
        service.like(request,
                transformAndIntercept(new Function<LikeResponse, LikeResponse>() {
                    @Override
                    public LikeResponse apply(LikeResponse likeResponse) {
                        return likeResponse;
                    }
                }, cb));
    }

    public void unlike(String secretId, Callback<UnlikeResponse> cb) {
        UnlikeRequest request = new UnlikeRequest();
        request.Id = secretId;
        service.unlike(request,
                transformAndIntercept(new Function<UnlikeResponse, UnlikeResponse>() {
                    @Override
                    public UnlikeResponse apply(UnlikeResponse unlikeResponse) {
                        return unlikeResponse;
                    }
                }, cb));
    }

    public void subscribe(String secretId, Callback<SubscribeResponse> cb) {
        SubscribeRequest request = new SubscribeRequest();
        request.Id = secretId;
        service.subscribe(request,
                transformAndIntercept(new Function<SubscribeResponse, SubscribeResponse>() {
                    @Override
                    public SubscribeResponse apply(SubscribeResponse subscribeResponse) {
                        return subscribeResponse;
                    }
                }, cb));
    }

    public void unsubscribe(String secretId, Callback<UnsubscribeResponse> cb) {
        UnsubscribeRequest request = new UnsubscribeRequest();
        request.Id = secretId;
        service.unsubscribe(request,
                transformAndIntercept(new Function<UnsubscribeResponse, UnsubscribeResponse>() {
                    @Override
                    public UnsubscribeResponse apply(UnsubscribeResponse unsubscribeResponse) {
                        return unsubscribeResponse;
                    }
                }, cb));
    }

    public void delete(String secretId, Callback<DeleteResponse> cb) {
        DeleteRequest request = new DeleteRequest();
        request.Id = secretId;
        service.delete(request,
                transformAndIntercept(new Function<DeleteResponse, DeleteResponse>() {
                    @Override
                    public DeleteResponse apply(DeleteResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * The secretId argument is sent as WhisperId; direct callback path.
     */
    public void deleteSingleWhisper(String secretId, Callback<DeleteSingleWhisperResponse> cb) {
        DeleteSingleWhisperRequest request = new DeleteSingleWhisperRequest();
        request.WhisperId = secretId;
        service.deleteWhisperById(request, cb);
    }

    /**
     * blockUser and reportUser each send only the voip string; direct callback path.
     */
    public void blockUser(String voip, Callback<BlockWhisperResponse> cb) {
        BlockWhisperRequest request = new BlockWhisperRequest();
        request.Voip = voip;
        service.blockWhisper(request, cb);
    }

    public void reportUser(String voip, Callback<ReportWhisperResponse> cb) {
        ReportWhisperRequest request = new ReportWhisperRequest();
        request.Voip = voip;
        service.reportWhisper(request, cb);
    }

    /**
     * Both the secret id and the comment id are sent; the response goes through the interceptors
     * unchanged.
     */
    public void block_author(String secretId, String commentId,
                             Callback<BlockAuthorResponse> cb) {
        BlockAuthorRequest request = new BlockAuthorRequest();
        request.CommentId = commentId;
        request.SecretId = secretId;
        service.block_author(request,
                transformAndIntercept(new Function<BlockAuthorResponse, BlockAuthorResponse>() {
                    @Override
                    public BlockAuthorResponse apply(BlockAuthorResponse blockAuthorResponse) {
                        return blockAuthorResponse;
                    }
                }, cb));
    }

    /**
     * Sends an empty request; intercepted like the calls above.
     */
    public void unlink_all(Callback<UnlinkAllResponse> cb) {
        UnlinkAllRequest request = new UnlinkAllRequest();
        service.unlink_all(request,
                transformAndIntercept(new Function<UnlinkAllResponse, UnlinkAllResponse>() {
                    @Override
                    public UnlinkAllResponse apply(UnlinkAllResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * The id and the reason text are sent as given.
     */
    public void report_content(String secretId, String reason,
                               Callback<ReportContentResponse> cb) {
        ReportContentRequest request = new ReportContentRequest();
        request.Id = secretId;
        request.Reason = reason;
        service.report_content(request,
                transformAndIntercept(new Function<ReportContentResponse, ReportContentResponse>() {
                    @Override
                    public ReportContentResponse apply(ReportContentResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * replyCommentId is stored as given beside the secret id and message; the response goes
     * through the interceptors unchanged.
     */
    public void comment(String secretId, String message, String replyCommentId,
                        Callback<CommentResponse> cb) {
        CommentRequest request = new CommentRequest();
        request.SecretId = secretId;
        request.Message = message;
        request.ReplyCommentId = replyCommentId;
        service.comment(request,
                transformAndIntercept(new Function<CommentResponse, CommentResponse>() {
                    @Override
                    public CommentResponse apply(CommentResponse input) {
                        return input;
                    }
                }, cb));

    }

    /**
     * like_comment, unlike_comment, delete_comment and report_comment all send the same pair of
     * ids and differ only in the endpoint they call.
     */
    public void like_comment(String secretId, String commentId,
                             Callback<LikeCommentResponse> cb) {
        LikeCommentRequest request = new LikeCommentRequest();
        request.CommentId = commentId;
        request.SecretId = secretId;
        service.like_comment(request,
                transformAndIntercept(new Function<LikeCommentResponse, LikeCommentResponse>() {
                    @Override
                    public LikeCommentResponse apply(LikeCommentResponse input) {
                        return input;
                    }
                }, cb));
    }

    public void unlike_comment(String secretId, String commentId,
                               Callback<UnlikeCommentResponse> cb) {
        UnlikeCommentRequest request = new UnlikeCommentRequest();
        request.CommentId = commentId;
        request.SecretId = secretId;
        service.unlike_comment(request,
                transformAndIntercept(new Function<UnlikeCommentResponse, UnlikeCommentResponse>() {
                    @Override
                    public UnlikeCommentResponse apply(UnlikeCommentResponse input) {
                        return input;
                    }
                }, cb));
    }

    public void delete_comment(String secretId, String commentId,
                               Callback<DeleteCommentResponse> cb) {
        DeleteCommentRequest request = new DeleteCommentRequest();
        request.CommentId = commentId;
        request.SecretId = secretId;
        service.delete_comment(request,
                transformAndIntercept(new Function<DeleteCommentResponse, DeleteCommentResponse>() {
                    @Override
                    public DeleteCommentResponse apply(DeleteCommentResponse input) {
                        return input;
                    }
                }, cb));
    }

    public void report_comment(String secretId, String commentId,
                               Callback<ReportCommentResponse> cb) {
        ReportCommentRequest request = new ReportCommentRequest();
        request.CommentId = commentId;
        request.SecretId = secretId;
        service.report_comment(request,
                transformAndIntercept(new Function<ReportCommentResponse, ReportCommentResponse>() {
                    @Override
                    public ReportCommentResponse apply(ReportCommentResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * Sends the secret id as Id; intercepted, identity mapping.
     */
    public void dismiss(String secretId, Callback<DismissResponse> cb) {
        DismissRequest request = new DismissRequest();
        request.Id = secretId;
        service.dismiss(request,
                transformAndIntercept(new Function<DismissResponse, DismissResponse>() {
                    @Override
                    public DismissResponse apply(DismissResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * Reuses DismissRequest with the promo id in Id, but sends it to dismissPromo instead of
     * dismiss.
     */
    public void dismiss_promo(String promoId, Callback<DismissResponse> cb) {
        DismissRequest request = new DismissRequest();
        request.Id = promoId;
        service.dismissPromo(request,
                transformAndIntercept(new Function<DismissResponse, DismissResponse>() {
                    @Override
                    public DismissResponse apply(DismissResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * The secretId argument is sent as ContentId.
     */
    public void reload_promo(String secretId, Callback<ReloadPromoResponse> cb) {
        ReloadPromoRequest request = new ReloadPromoRequest();
        request.ContentId = secretId;
        service.reloadPromo(request,
                transformAndIntercept(new Function<ReloadPromoResponse, ReloadPromoResponse>() {
                    @Override
                    public ReloadPromoResponse apply(ReloadPromoResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * pageNum is sent as PageNumber; the response goes through the interceptors unchanged.
     */
    public void notifications(int pageNum, Callback<NotificationsResponse> cb) {
        NotificationsRequest request = new NotificationsRequest();
        request.PageNumber = pageNum;
        service.notifications(request,
                transformAndIntercept(new Function<NotificationsResponse, NotificationsResponse>() {
                    @Override
                    public NotificationsResponse apply(NotificationsResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * Sends an empty request; intercepted, identity mapping.
     */
    public void mark_notifications_read(Callback<MarkNotificationsReadResponse> cb) {
        MarkNotificationsReadRequest request = new MarkNotificationsReadRequest();
        service.mark_notifications_read(request,
                transformAndIntercept(new Function<MarkNotificationsReadResponse, MarkNotificationsReadResponse>() {
                    @Override
                    public MarkNotificationsReadResponse apply(MarkNotificationsReadResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * The array is stored in the request by reference, not copied.
     */
    public void mark_read(String[] array, Callback<MarkReadResponse> cb) {
        MarkReadRequest request = new MarkReadRequest();
        request.Ids = array;
        service.mark_read(request,
                transformAndIntercept(new Function<MarkReadResponse, MarkReadResponse>() {
                    @Override
                    public MarkReadResponse apply(MarkReadResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * contact_name is sent as DisplayName beside the phone number.
     */
    public void invite_contacts(String phoneNumber, String contact_name,
                                Callback<InviteResponse> cb) {
        InviteRequest request = new InviteRequest();
        request.PhoneNumber = phoneNumber;
        request.DisplayName = contact_name;
        service.invite_contacts(request,
                transformAndIntercept(new Function<InviteResponse, InviteResponse>() {
                    @Override
                    public InviteResponse apply(InviteResponse input) {
                        return input;
                    }
                }, cb));
    }

    /**
     * The text is sent as is; direct callback path.
     */
    public void feedback(String feedback, Callback<EmptyReadResponse> callback) {
        FeedbackRequest feedbackRequest = new FeedbackRequest();
        feedbackRequest.Feedback = feedback;
        service.feedback(feedbackRequest, callback);
    }

    /**
     * Looks up one user by voip; direct callback path.
     */
    public void getUserByVoip(String voip, Callback<VoipResponse> callback) {
        VoipRequest request = new VoipRequest();
        request.Voip = voip;
        service.getUserByVoip(request, callback);
    }

    /**
     * The list is stored by reference and sent as Voips.
     */
    public void getUserListByVoip(List<String> voipList, Callback<VoipListResponse> callback) {
        VoipListRequest request = new VoipListRequest();
        request.Voips = voipList;
        service.getUserListByVoip(request, callback);
    }

    /**
     * Old and new passwords are sent together in one request; direct callback path.
     */
    public void changePW(String oldPw, String newPw, Callback<EmptyReadResponse> callback) {
        ChangePwRequest request = new ChangePwRequest();
        request.OldPassword = oldPw;
        request.NewPassword = newPw;
        service.changePassword(request, callback);
    }

    /**
     * Sends an empty request to the cleanTraces endpoint.
     */
    public void cleanTrace(Callback<EmptyReadResponse> callback) {
        EmptyReadRequest request = new EmptyReadRequest();
        service.cleanTraces(request, callback);
    }

    /**
     * Passes a caller-built CrashRequest through unchanged; no interceptors run.
     */
    public void uploadCrash(CrashRequest request, Callback<EmptyReadResponse> callback) {
        service.uploadCrash(request, callback);
    }

    /**
     * Wraps the given PushStatus in a request; direct callback path.
     */
    public void setPushStatus(PushStatus ps, Callback<EmptyReadResponse> callback) {
        PushStatusRequest request = new PushStatusRequest();
        request.pushStatus = ps;
        service.setPushStatus(request, callback);
    }

    /**
     * The version string is sent as ClientVersion.
     */
    public void checkUpdate(String version, Callback<VersionResponse> callback) {
        VersionRequest req = new VersionRequest();
        req.ClientVersion = version;
        service.checkUpdate(req, callback);
    }

    /**
     * randomWhiper, randomWhiperRestrict and getWhiperId each send an empty request to their own
     * endpoint.
     */
    public void randomWhiper(Callback<SingleWhisperResponse> callback) {
        EmptyReadRequest req = new EmptyReadRequest();
        service.randomWhisper(req, callback);
    }

    public void randomWhiperRestrict(Callback<RandomWhisperRestrictResponse> callback) {
        EmptyReadRequest req = new EmptyReadRequest();
        service.randomWhisperRestrict(req, callback);
    }

    public void getWhiperId(Callback<WhisperIdResponse> callback) {
        EmptyReadRequest req = new EmptyReadRequest();
        service.getWhisperId(req, callback);
    }

    /**
     * The code is sent as InvitationCode; direct callback path.
     */
    public void inviteCode(String ic, Callback<InviteCodeResponse> callback) {
        InviteCodeRequest req = new InviteCodeRequest();
        req.InvitationCode = ic;
        service.inviteCode(req, callback);
    }

    /**
     * Both the group id and the type string are sent as given.
     */
    public void getGroupInfo(String group_id, String type, Callback<GetGroupInfoResponse> callback) {
        GetGroupInfoRequest req = new GetGroupInfoRequest();
        req.GroupId = group_id;
        req.Type = type;
        service.getGroupInfo(req, callback);
    }

    /**
     * The int argument is sent as PageNumber.
     */
    public void getGroupMessage(String group_id, int typeId, Callback<GetGroupMessageResponse> callback) {
        GetGroupMessageRequest req = new GetGroupMessageRequest();
        req.GroupId = group_id;
        req.PageNumber = typeId;
        service.getGroupMessage(req, callback);
    }

    /**
     * Same request shape as getGroupInfo, sent to the join endpoint.
     */
    public void joinGroup(String group_id, String type, Callback<JoinGroupResponse> callback) {
        JoinGroupRequest req = new JoinGroupRequest();
        req.GroupId = group_id;
        req.Type = type;
        service.joinGroup(req, callback);
    }

    /**
     * Group id, message text and message type are sent as given.
     */
    public void sendGroupWhisper(String group_id, String message, int messageType, Callback<SendGroupWhisperResponse> callback) {
        SendGroupWhisperRequest req = new SendGroupWhisperRequest();
        req.GroupId = group_id;
        req.Message = message;
        req.MessageType = messageType;
        service.sendGroupWhisper(req, callback);
    }

    /**
     * Only the message id is sent.
     */
    public void getGroupUserInfo(String message_id, Callback<GetGroupUserInfoResponse> callback) {
        GetGroupUserInfoRequest req = new GetGroupUserInfoRequest();
        req.MessageId = message_id;
        service.getGroupUserInfo(req, callback);
    }

    /**
     * The author_id argument is sent as AliasId.
     */
    public void reportGroupUser(String group_id, String author_id, Callback<ReportGroupUserResponse> callback) {
        ReportGroupUserRequest req = new ReportGroupUserRequest();
        req.GroupId = group_id;
        req.AliasId = author_id;
        service.reportGroupUser(req, callback);
    }

    /**
     * The group id is sent as WhisperId, the field name the group calls below also use.
     */
    public void quitGroup(String group_id, Callback<QuitGroupResponse> quitGroupResponseCallback) {
        QuitGroupRequest req = new QuitGroupRequest();
        req.WhisperId = group_id;
        service.quitGroup(req, quitGroupResponseCallback);
    }

    /**
     * Only the group id, as WhisperId, is set on this request.
     */
    public void changeGroupAvatarName(String group_id, Callback<ChangeGroupAvatarNameResponse> callback) {
        ChangeGroupAvatarNameRequest req = new ChangeGroupAvatarNameRequest();
        req.WhisperId = group_id;
        service.changeGroupAvatarName(req, callback);
    }

    /**
     * Only the group id, as WhisperId, is set on this request.
     */
    public void changeGroupAvatar(String group_id, Callback<ChangeGroupAvatarResponse> callback) {
        ChangeGroupAvatarRequest req = new ChangeGroupAvatarRequest();
        req.WhisperId = group_id;
        service.changeGroupAvatar(req, callback);
    }

    /**
     * Reads the prompt setting that setGroupMessagePrompt writes.
     */
    public void getGroupMessagePrompt(String group_id, Callback<GetGroupMessagePromptResponse> callback) {
        GetGroupMessagePromptRequest req = new GetGroupMessagePromptRequest();
        req.WhisperId = group_id;
        service.getGroupMessagePrompt(req, callback);
    }

    /**
     * PageNumber is set only when positive, so 0 or a negative number leaves the request's
     * default. Example: page 0 sends no explicit page, while page 2 sends 2. OrderBy is always set
     * from type.
     */
    public void getAllPromo(String type, int PageNumber, Callback<TopicResponse> callback) {
        PageNumberRequest pageNumberRequest = new PageNumberRequest();
        if (PageNumber > 0) {
            pageNumberRequest.PageNumber = PageNumber;
        }
        pageNumberRequest.OrderBy = type;
        service.getAllPromo(pageNumberRequest, callback);
    }

    /**
     * Sends an empty request; direct callback path.
     */
    public void getAllFriends(Callback<FriendResponse> callback) {
        EmptyReadRequest req = new EmptyReadRequest();
        service.getAllFriends(req, callback);
    }

    /**
     * The boolean is sent as IsPromptMessage for the given group.
     */
    public void setGroupMessagePrompt(String group_id, boolean type, Callback<SetGroupMessagePromptResponse> callback) {
        SetGroupMessagePromptRequest req = new SetGroupMessagePromptRequest();
        req.WhisperId = group_id;
        req.IsPromptMessage = type;
        service.setGroupMessagePrompt(req, callback);
    }

    /**
     * The boolean is sent as IsUndisturbed; getMessageUndisturbed reads it back.
     */
    public void setMessageUndisturbed(String group_id, boolean type, Callback<SetMessageUndisturbedResponse> callback) {
        SetMessageUndisturbedRequest req = new SetMessageUndisturbedRequest();
        req.WhisperId = group_id;
        req.IsUndisturbed = type;
        service.setMessageUndisturbed(req, callback);
    }

    public void getMessageUndisturbed(String group_id, Callback<GetMessageUndisturbedResponse> callback) {
        GetMessageUndisturbedRequest req = new GetMessageUndisturbedRequest();
        req.WhisperId = group_id;
        service.getMessageUndisturbed(req, callback);
    }

    /**
     * Only the university name is sent.
     */
    public void getDepartmentsList(String university, Callback<GetDepartmentsListResponse> callback) {
        GetDepartmentsListRequest req = new GetDepartmentsListRequest();
        req.University = university;
        service.getDepartmentsList(req, callback);
    }

    /**
     * Sends the voip in an AddFriendRequest.
     */
    public void addFriend(String voip, Callback<EmptyReadResponse> cb) {
        AddFriendRequest request = new AddFriendRequest();
        request.Voip = voip;
        service.addFriend(request, cb);
    }

    /**
     * Reuses AddFriendRequest for removal; only the endpoint differs from addFriend.
     */
    public void deleteFriend(String voip, Callback<EmptyReadResponse> cb) {
        AddFriendRequest request = new AddFriendRequest();
        request.Voip = voip;
        service.deleteFriend(request, cb);
    }

    /**
     * The topic text is sent as Text.
     */
    public void postPromo(String text, Callback<PostTopicResponse> cb) {
        PostTopicRequest request = new PostTopicRequest();
        request.Text = text;
        service.postPromo(request, cb);
    }

    /**
     * concern and unconcern send the voip argument as AliasId, each in its own request type.
     */
    public void concern(String voip, Callback<EmptyReadResponse> cb) {
        ConcernRequest request = new ConcernRequest();
        request.AliasId = voip;
        service.concern(request, cb);
    }

    public void unconcern(String voip, Callback<EmptyReadResponse> cb) {
        UnConcernRequest request = new UnConcernRequest();
        request.AliasId = voip;
        service.unconcern(request, cb);
    }

    /**
     * The key is sent as NotifyId to the single-notification delete endpoint.
     */
    public void deleteSingleNotif(String key, Callback<EmptyReadResponse> cb) {
        DeleteSingleNotifRequeset request = new DeleteSingleNotifRequeset();
        request.NotifyId = key;
        service.deleteSignleNotif(request, cb);
    }

    /**
     * Sends the avatar URL as given; direct callback path.
     */
    public void updateAvatar(String url, Callback<EmptyReadResponse> cb) {
        AvatarUrlRequest request = new AvatarUrlRequest();
        request.AvatarUrl = url;
        service.updateAvatar(request, cb);
    }

    /**
     * Each update method from here on sets exactly one profile field and uses the direct callback
     * path, so no interceptors run.
     */
    public void updateName(String name, Callback<EmptyReadResponse> callback) {
        UpdateNameRequest request = new UpdateNameRequest();
        request.Nickname = name;
        service.updateName(request, callback);
    }

    public void updateSignature(String sig, Callback<EmptyReadResponse> callback) {
        UpdateSignatureRequest request = new UpdateSignatureRequest();
        request.Signature = sig;
        service.updateSignature(request, callback);
    }

    /**
     * Gender is sent as the given int, with no range check.
     */
    public void updateGender(int g, Callback<EmptyReadResponse> callback) {
        UpdateGenderRequest request = new UpdateGenderRequest();
        request.Gender = g;
        service.updateGender(request, callback);
    }

    public void updateUniversity(String university, Callback<EmptyReadResponse> callback) {
        UpdateUniversityRequest request = new UpdateUniversityRequest();
        request.University = university;
        service.updateUniversity(request, callback);
    }

    /**
     * The year is sent as a string in EducationYear.
     */
    public void updateYear(String year, Callback<EmptyReadResponse> callback) {
        UpdateYearRequest request = new UpdateYearRequest();
        request.EducationYear = year;
        service.updateYear(request, callback);
    }

    /**
     * The URL is sent as IdentityCardUrl to the updateIdentityCard endpoint.
     */
    public void updateIdCard(String url, Callback<EmptyReadResponse> callback) {
        UpdateIDCardRequest request = new UpdateIDCardRequest();
        request.IdentityCardUrl = url;
        service.updateIdentityCard(request, callback);
    }
}
