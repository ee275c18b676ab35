/*
 * Declares the app's HTTP API as a Retrofit 1 interface, together with the JSON request and
 * response classes it sends and receives. Every method is a POST whose path is appended to the
 * endpoint the RestAdapter is built with. The first argument becomes the JSON body, and the
 * Callback receives either the parsed response object or the failure. The methods return void, so
 * each call runs asynchronously and its result can only be used inside the callback. The nested
 * classes are plain data holders whose field names, or @SerializedName values, are the JSON keys,
 * so renaming a field changes what goes over the wire.
 */
package com.lanmebex.android.api;

import com.google.gson.annotations.SerializedName;
import com.lanmebex.android.im.model.ECContacts;
import com.lanmebex.android.model.Channel;
import com.lanmebex.android.model.ClientLocation;
import com.lanmebex.android.model.ClientNotification;
import com.lanmebex.android.model.ExpressionShopDetail;
import com.lanmebex.android.model.ExpressionShopItem;
import com.lanmebex.android.model.Friend;
import com.lanmebex.android.model.Lunjian;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.PromoAction;
import com.lanmebex.android.model.PromoArguments;
import com.lanmebex.android.model.PushStatus;
import com.lanmebex.android.model.RateAppCopy;
import com.lanmebex.android.model.SecretComment;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.model.Topic;
import com.lanmebex.android.model.Whisper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Four paths are bound to two methods each with different body types: mark-notifications-read,
 * _pull-whisper-messages, whisper-message-undisturbe and group-message-prompt. For those pairs,
 * the two calls differ only in which fields the body carries and which response class parses the
 * reply.
 */
public interface SecretService {

    /**
     * Sends only ClientVersion. The reply's Force flag is a top-level key beside the nested
     * Android object, not a field inside AndroidVersion.
     */
    @POST("/_/check-update")
    void checkUpdate(@Body VersionRequest versionRequest, Callback<VersionResponse> response);

    @POST("/_/_signup")
    void signup(@Body SignupRequest signupRequest, Callback<SignupResponse> response);

    /**
     * LoginResponse exposes UnrecognizedDeviceId and CurrentUser only through getters, while
     * Blockers is a public field read directly.
     */
    @POST("/_/_login")
    void login(@Body LoginRequest loginRequest, Callback<LoginResponse> response);

    /**
     * LogoutRequest's only field, ApnsDeviceToken, is package-private with no setter, so only
     * classes in this package can fill it; LogoutResponse reads no fields.
     */
    @POST("/_/_logout")
    void logout(@Body LogoutRequest logoutRequest, Callback<LogoutResponse> response);

    /**
     * ResetPasswordRequest carries a ResetToken field with the same name and type as the one
     * VerficationCodeResponse returns from getVerficationCode, alongside the VerificationCode and
     * NewPassword.
     */
    @POST("/_/_reset-password")
    void resetPassword(@Body ResetPasswordRequest resetPasswordRequest, Callback<EmptyReadResponse> response);

    /**
     * AuthRequest has no fields, so the body is an empty JSON object. The getter on AuthResponse
     * is package-private, so CurrentUser can only be read from inside this package.
     */
    @POST("/_/auth")
    void auth(@Body AuthRequest authRequest, Callback<AuthResponse> response);

    /**
     * Sends a RegistrationId and parses TickleResponse, which bundles the current user, client
     * config, update details, feedback details, country codes, a notification count and a
     * two-level string table.
     */
    @POST("/_/_tickle")
    void tickle(@Body TickleRequest tickleRequest, Callback<TickleResponse> response);

    /**
     * OpenRequest.Id is package-private with no setter, so only code in this package can choose
     * the post to open; the reply wraps the post in Secret.
     */
    @POST("/_/open")
    void open(@Body OpenRequest openRequest, Callback<OpenResponse> response);

    @POST("/_/delete")
    void delete(@Body DeleteRequest deleteRequest, Callback<DeleteResponse> response);

    /**
     * Like, unlike and delete each send only the post Id and parse empty response classes, so the
     * Callback's success path is the only sign that the call worked.
     */
    @POST("/_/like")
    void like(@Body LikeRequest likeRequest, Callback<LikeResponse> response);

    @POST("/_/unlike")
    void unlike(@Body UnlikeRequest unlikeRequest, Callback<UnlikeResponse> response);

    @POST("/_/post")
    void post(@Body PostRequest postRequest, Callback<PostResponse> response);

    /**
     * CommentRequest sends ReplyCommentId along with SecretId and Message; the reply returns the
     * created SecretComment in Comment.
     */
    @POST("/_/comment")
    void comment(@Body CommentRequest commentRequest, Callback<CommentResponse> response);

    @POST("/_/delete-comment")
    void delete_comment(@Body DeleteCommentRequest deleteRequest, Callback<DeleteCommentResponse> response);

    @POST("/_/like-comment")
    void like_comment(@Body LikeCommentRequest commentRequest, Callback<LikeCommentResponse> response);

    @POST("/_/unlike-comment")
    void unlike_comment(@Body UnlikeCommentRequest unlikeCommentRequest, Callback<UnlikeCommentResponse> response);

    /**
     * MarkReadRequest sends all post Ids as one array in a single call; the field is
     * package-private, like both fields of ChangePwRequest used below.
     */
    @POST("/_/mark-read")
    void mark_read(@Body MarkReadRequest markReadRequest, Callback<MarkReadResponse> response);

    @POST("/_/_change-password")
    void changePassword(@Body ChangePwRequest changePwRequest, Callback<EmptyReadResponse> response);

    @POST("/_/request-password-change")
    void forgot_password(@Body RequestPasswordChangeRequest requestPasswordChangeRequest, Callback<RequestPasswordChangeResponse> response);

    @POST("/_/report-comment")
    void report_comment(@Body ReportCommentRequest reportCommentRequest, Callback<ReportCommentResponse> response);

    @POST("/_/report-content")
    void report_content(@Body ReportContentRequest reportContentRequest, Callback<ReportContentResponse> response);

    @POST("/_/block-author")
    void block_author(@Body BlockAuthorRequest blockAuthorRequest, Callback<BlockAuthorResponse> response);

    /**
     * FeedRequest starts with HasContactsEnabled true and Type copied from STREAM_TYPE_MIXED.
     * FeedResponse's ContinuationToken is a String of the same name as the request field, so a
     * caller can pass it into the next request.
     */
    @POST("/_/stream")
    void stream(@Body FeedRequest feedRequest, Callback<FeedResponse> response);

    /**
     * Bundles two FeedRequests under the keys Friends and Explore. The reply returns one
     * FeedResponse under each of those same keys, so each side keeps its own Type and
     * ContinuationToken.
     */
    @POST("/_/multi-stream")
    void multiStream(@Body MultiFeedRequest multiFeedRequest, Callback<MultiFeedResponse> response);

    @POST("/_/feedback")
    void feedback(@Body FeedbackRequest feedbackRequest, Callback<EmptyReadResponse> response);

    @POST("/_/update-location")
    void update_location(@Body UpdateLocationRequest updateLocationRequest, Callback<UpdateLocationResponse>response);

    /**
     * Sends an empty body and discards any fields in the reply; the caller only learns whether the
     * call succeeded.
     */
    @POST("/_/clean-traces")
    void cleanTraces(@Body EmptyReadRequest emptyReadRequest, Callback<EmptyReadResponse> response);

    /**
     * StreamReadyRequest's StatusId has the same name and type as the one ConnectContactsResponse
     * exposes through getStatusId after connect_contacts.
     */
    @POST("/_/stream-ready")
    void stream_ready(@Body StreamReadyRequest streamReadyRequest, Callback<StreamReadyResponse> response);

    @POST("/_/notifications")
    void notifications(@Body NotificationsRequest notificationsRequest, Callback<NotificationsResponse> response);

    @POST("/_/mark-notifications-read")
    void mark_notifications_read(@Body MarkNotificationsReadRequest markNotificationsReadRequest, Callback<MarkNotificationsReadResponse> response);

    /**
     * Posts to the same path as mark_notifications_read. Both request classes have no fields, so
     * the two calls send the same empty body and differ only in the response class that parses the
     * reply.
     */
    @POST("/_/mark-notifications-read")
    void notifyRead(@Body EmptyReadRequest emptyReadRequest, Callback<EmptyReadResponse> response);

    @POST("/_/delete-all-notifications")
    void notifyDelete(@Body EmptyReadRequest emptyReadRequest, Callback<EmptyReadResponse> responseCallback);

    //My Sends
    @POST("/_/all-posts")
    void PullMySends(@Body MySendsRequest mySendsRequest, Callback<MySendsResponse> response);

    //Seever Config
    @POST("/_/config")
    void getConfigInfo(@Body EmptyReadRequest emptyReadRequest, Callback<ConfigInfoResponse> config);

    /**
     * Both group calls send only WhisperId. The name call reads OwnerName back, and the avatar
     * call reads OwnerAvatarUrl.
     */
    @POST("/_/change-name-in-group")
    void changeGroupAvatarName(@Body ChangeGroupAvatarNameRequest changeGroupAvatarNameRequest,
                               Callback<ChangeGroupAvatarNameResponse> changeGroupAvatarNameResponse);
    @POST("/_/change-avatar-in-group")
    void changeGroupAvatar(@Body ChangeGroupAvatarRequest changeGroupAvatarRequest,
                           Callback<ChangeGroupAvatarResponse> changeGroupAvatarResponse);

    /**
     * Resolves one Voip string to an ECContacts. getUserListByVoip below sends a list of Voips and
     * reads UserInfos as a list of the same type.
     */
    @POST("/_/userinfo-with-voip")
    void getUserByVoip(@Body VoipRequest voipRequest, Callback<VoipResponse> voipResponse);

    @POST("/_/userinfos-with-voips")
    void getUserListByVoip(@Body VoipListRequest voipListRequest, Callback<VoipListResponse> voipListResponse);

    //归属地和部门
    @POST("/_/department")
    void getDepartmentsList(@Body GetDepartmentsListRequest getDepartmentsListRequest, Callback<GetDepartmentsListResponse> getDepartmentsListResponse);

    /**
     * Sends the University and Department pair; getDepartmentsList above returns the Department
     * strings available for a single University.
     */
    @POST("/_/update-univ-dept-gender")
    void changeUserInfo(@Body ChangeUserInfoRequest changeUserInfoRequest, Callback<ChangeUserInfoResponse> changeUserInfoResponse);

    //单聊消息状态、
    @POST("/_/_pull-whisper-messages")
    void getLastestMessages(@Body LastestMessagesRequest lastestMessagesRequest, Callback<LastestMessagesResponse> lastestMessagesResponse);

    /**
     * SendWhisperRequest names both ReceiverId and WhisperId, and the reply carries only the
     * MessageId.
     */
    @POST("/_/_send-whisper")
    void sendWhisper(@Body SendWhisperRequest sendWhisperRequest, Callback<SendWhisperResponse> sendWhisperResponse);

    @POST("/_/_mark-whisper-read")
    void markSingleWhisperRead(@Body MarkSingleWhisperReadRequest markSingleWhisperReadRequest, Callback<MarkSingleWhisperReadResponse> markSingleWhisperReadResponse);

    /**
     * Shares its path with getLastestMessages. MessageListRequest omits the PageNumber that
     * LastestMessagesRequest sends, and MessageListResponse reads only Messages.
     */
    @POST("/_/_pull-whisper-messages")
    void getMessageList(@Body MessageListRequest messageListRequest, Callback<MessageListResponse> messageListResponse);

    /**
     * setMessageUndisturbed and getMessageUndisturbed post to this one path. Only the set body
     * includes IsUndisturbed, the get body carries just WhisperId, and both replies read
     * IsUndisturbed back.
     */
    @POST("/_/whisper-message-undisturbe")
    void setMessageUndisturbed(@Body SetMessageUndisturbedRequest setMessageUndisturbedRequest, Callback<SetMessageUndisturbedResponse> undisturbedResponse);

    @POST("/_/whisper-message-undisturbe")
    void getMessageUndisturbed(@Body GetMessageUndisturbedRequest getMessageUndisturbedRequest, Callback<GetMessageUndisturbedResponse> undisturbedResponse);

    @POST("/_/_clear-whisper-messages")
    void clearWhisperMessages(@Body ClearWhisperMessagesRequest clearWhisperMessagesRequest, Callback<ClearWhisperMessagesResponse> clearWhisperMessagesResponse);


    //群聊单聊
    @POST("/_/_whisper")
    void getWhisperList(@Body WhisperListRequest whisperListRequest, Callback<WhisperListResponse> whisperListResponseCallback);

    @POST("/_/_delete-whisper")
    void deleteWhisperById(@Body DeleteSingleWhisperRequest deleteSingleWhisperRequest, Callback<DeleteSingleWhisperResponse> deleteSingleWhisperResponse);

    /**
     * SingleWhisperRequest puts its id under the JSON key WhisperId. randomWhisper further down
     * parses the same SingleWhisperResponse type from an empty body.
     */
    @POST("/_/_pull-whisper")
    void getSingleWhisper(@Body SingleWhisperRequest singleWhisperRequest, Callback<SingleWhisperResponse> singleWhisperResponse);

    /**
     * StickyWhisperRequest's StickyNo is a primitive int, so it is always sent and is 0 when the
     * caller leaves it unset.
     */
    @POST("/_/_sticky-whisper")
    void stickyWhisperById(@Body StickyWhisperRequest stickyWhisperRequest, Callback<StickyWhisperResponse> stickyWhisperResponse);

    //Notification message
    @POST("/_/delete-notification")
    void deleteSignleNotif(@Body DeleteSingleNotifRequeset deleteSingleNotifRequeset, Callback<EmptyReadResponse> emptyReadResponseCallback);

    /**
     * blockWhisper and reportWhisper address the other user by a Voip string, unlike block_author,
     * which identifies its target by CommentId and SecretId.
     */
    @POST("/_/block-user")
    void blockWhisper(@Body BlockWhisperRequest blockWhisperRequest, Callback<BlockWhisperResponse> blockWhisperResponse );

    @POST("/_/block-and-report-user")
    void reportWhisper(@Body ReportWhisperRequest reportWhisperRequest, Callback<ReportWhisperResponse> reportWhisperResponse );


    //群聊
    @POST("/_/report-group-user")
    void reportGroupUser(@Body ReportGroupUserRequest reportGroupUserRequest, Callback<ReportGroupUserResponse> reportGroupUserResponse);

    @POST("/_/unique-whisper-id")
    void getWhisperId(@Body EmptyReadRequest emptyReadRequest, Callback<WhisperIdResponse> whisperIdResponse);

    /**
     * getGroupInfo and joinGroup send the same GroupId and Type pair. The info reply includes
     * IsJoinGroup and a WhisperId, and quitGroup and both prompt calls take a WhisperId rather
     * than a GroupId.
     */
    @POST("/_/group")
    void getGroupInfo(@Body GetGroupInfoRequest getGroupInfoRequest, Callback<GetGroupInfoResponse> groupInfoResponse);

    @POST("/_/join-group")
    void joinGroup(@Body JoinGroupRequest joinGroupRequest, Callback<JoinGroupResponse> joinGroupResponse);

    @POST("/_/quit-group")
    void quitGroup(@Body QuitGroupRequest quitGroupRequest, Callback<QuitGroupResponse> quitGroupResponse);

    /**
     * Pages through a group's messages by GroupId and PageNumber; the reply echoes a PageNumber
     * beside the Messages list.
     */
    @POST("/_/pull-group-messages")
    void getGroupMessage(@Body GetGroupMessageRequest groupMessageRequest, Callback<GetGroupMessageResponse> groupMessageResponse);

    @POST("/_/send-group-whisper") //send group message
    void sendGroupWhisper(@Body SendGroupWhisperRequest sendGroupWhisperRequest, Callback<SendGroupWhisperResponse> sendGroupWhisperResponse);

    /**
     * Set and get for the group prompt share this path. Only the set body carries IsPromptMessage,
     * and both replies read IsPromptMessage back.
     */
    @POST("/_/group-message-prompt") //set group prompt
    void setGroupMessagePrompt(@Body SetGroupMessagePromptRequest ssetGroupMessagePromptRequest, Callback<SetGroupMessagePromptResponse> SetGroupMessagePrompRespons);

    @POST("/_/group-message-prompt") //get group prompt
    void getGroupMessagePrompt(@Body GetGroupMessagePromptRequest setGroupMessagePromptRequest, Callback<GetGroupMessagePromptResponse> getGroupMessagePrompRespons);

    /**
     * Looks up by a single MessageId and reads back AliasId, University, Gender and Department.
     */
    @POST("/_/group-user-info")
    void getGroupUserInfo(@Body GetGroupUserInfoRequest getGroupUserInfoRequest, Callback<GetGroupUserInfoResponse> getGroupUserInfoResponse);

    //Random whisper
    @POST("/_/random-whisper")
    void randomWhisper(@Body EmptyReadRequest emptyReadRequest, Callback<SingleWhisperResponse> randomWhisperResponse);

    /**
     * Sends an empty body. StartTime and EndTime come back as raw strings, so any parsing of them
     * is left to the caller.
     */
    @POST("/_/random-whisper-restrict")
    void randomWhisperRestrict(@Body EmptyReadRequest emptyReadRequest, Callback<RandomWhisperRestrictResponse> randomWhisperRestrictResponse);

    /**
     * Sends one post Id and reads the University, Department and Gender fields, the same trio that
     * GetGroupUserInfoResponse also carries.
     */
    @POST("/_/stream-univ-dept-gender")
    void getPostAuthorInfo(@Body PostAuthorInfoRequest postAuthorInfoRequest,
                           Callback<PostAuthorInfoResponse> postAuthorInfoResponse);

    //_vcode
    @POST("/_/_reset-verification-code")
    void getVerficationCode(@Body VerficationCodeRequest verficationCodeRequest, Callback<VerficationCodeResponse> verficationCodeResponse );


    /**
     * expShopList reads a list of ExpressionShopItem. expDetail sends one EmotionId and reads its
     * ExpressionShopDetail.
     */
    @POST("/_/emotion")
    void expShopList(@Body EmptyReadRequest emptyReadRequest, Callback<ExpShopListResponse> listExpressionShop);

    @POST("/_/open-emotion")
    void expDetail(@Body ExpDetailRequest expDetailRequest, Callback<ExpDetailResponse> expressionDetailResponse);

    //Promo
    @POST("/_/promo")
    void getAllPromo(@Body PageNumberRequest pageNumberRequest, Callback<TopicResponse> topicResponse);

    /**
     * Sends only Text. The reply is mapped onto PostTopicResponse, which renames several keys,
     * such as HotCount, to camel-case Java fields.
     */
    @POST("/_/post-promo")
    void postPromo(@Body PostTopicRequest postTopicRequest, Callback<PostTopicResponse> topicResponse);

    /**
     * Sends a ContentId, a field name that DetailPromoResponse also carries, and reads a
     * PromoArguments object back.
     */
    @POST("/_/reload-promo")
    void reloadPromo(@Body ReloadPromoRequest reloadPromoRequest, Callback<ReloadPromoResponse> promoResponse);

    @POST("/_/open-promo")
    void pullDetailPromo(@Body DetailPromoRequest detailPromoRequest, Callback<DetailPromoResponse> detailPromoResponse);

    /**
     * dismissPromo and dismiss further down use the same DismissRequest and DismissResponse,
     * sending only an Id; the path is the only difference.
     */
    @POST("/_/dismiss-promo")
    void dismissPromo(@Body DismissRequest dismissRequest, Callback<DismissResponse> dismissResponse);

    /**
     * likePromo and unlikePromo send the same LikePromoRequest body, so only the path tells them
     * apart.
     */
    @POST("/_/like-promo")
    void likePromo(@Body LikePromoRequest likePromoRequest, Callback<EmptyReadResponse> promoResponseCallback);

    @POST("/_/unlike-promo")
    void unlikePromo(@Body LikePromoRequest likePromoRequest, Callback<EmptyReadResponse> unlikePromoResponse);

    //Channel
    @POST("/_/channel")
    void getChannelList(@Body ChannelListRequest channelListRequest, Callback<ChannelListResponse> channelListResponse);

    /**
     * ChannelStreamRequest's fields are package-private with no setters, so this call can only be
     * prepared from inside this package.
     */
    @POST("/_/channel-stream")
    void getChannelStream(@Body ChannelStreamRequest channelStreamRequest, Callback<ChannelStreamResponse> channelStreamResponse);

    //Lunjian
    @POST("/_/lunjian")
    void getLunjianList(@Body LunjianRequest lunjianRequest, Callback<LunjianResponse> lunjianResponseCallback);

    //Invition Code
    @POST("/_/verify-invitation-code")
    void inviteCode(@Body InviteCodeRequest inviteCodeRequest, Callback<InviteCodeResponse> inviteCodeResponse);

    /**
     * Both resend calls post empty bodies and parse empty replies, so the server chooses the
     * target from context rather than from the request.
     */
    @POST("/_/resend-email-verification")
    void resendEmailVerification(@Body ResendEmailVerificationRequest resendEmailVerificationRequest, Callback<ResendEmailVerificationResponse> resendEmailVerificationResponse);

    @POST("/_/resend-phone-verification")
    void resendPhoneVerification(@Body ResendPhoneVerificationRequest resendPhoneVerificationRequest, Callback<ResendPhoneVerificationResponse> resendPhoneVerificationResponse);

    /**
     * Each of the profile updates from here to updateIdentityCard sends a single field and parses
     * an EmptyReadResponse.
     */
    @POST("/_/update-signature")
    void updateSignature(@Body UpdateSignatureRequest updateSignatureRequest, Callback<EmptyReadResponse> updateSignatureResponse);

    @POST("/_/update-gender")
    void updateGender(@Body UpdateGenderRequest updateGenderRequest, Callback<EmptyReadResponse> updateGenderResponse);

    @POST("/_/update-nickname")
    void updateName(@Body UpdateNameRequest updateNameRequest, Callback<EmptyReadResponse> updateNameResponse);

    @POST("/_/update-avatar")
    void updateAvatar(@Body AvatarUrlRequest avatarUrlRequest, Callback<EmptyReadResponse> avatarUrlResponse);

    @POST("/_/update-university")
    void updateUniversity(@Body UpdateUniversityRequest updateUniversityRequest, Callback<EmptyReadResponse> updateUniversityResponse);

    @POST("/_/update-education-year")
    void updateYear(@Body UpdateYearRequest updateYearRequest, Callback<EmptyReadResponse> updateYearResponse);

    @POST("/_/update-identity-card")
    void updateIdentityCard(@Body UpdateIDCardRequest updateIDCardRequest, Callback<EmptyReadResponse> updateIDCardResponse);

    /**
     * Sends the device and build details of CrashRequest along with ErrorMessage and ErrorTime,
     * and ignores the reply body.
     */
    @POST("/_/crash")
    void uploadCrash(@Body CrashRequest crashRequest, Callback<EmptyReadResponse> emptyReadResponseCallback);

    //Social Graph
    @POST("/_/update-contacts")
    void connect_contacts(@Body ConnectContactsRequest connectContactsRequest, Callback<ConnectContactsResponse> connectContactsResponse);

    @POST("/_/invite-contact")
    void invite_contacts(@Body InviteRequest inviteRequest, Callback<InviteResponse> inviteResponse);

    /**
     * Sends an empty UnlinkAllRequest and reads back UnlinkCount, an int that is 0 when the key is
     * missing.
     */
    @POST("/_/unlink-all")
    void unlink_all(@Body UnlinkAllRequest unlinkAllRequest, Callback<UnlinkAllResponse> unlinkAllResponse);

    @POST("/_/friends")
    void getAllFriends(@Body EmptyReadRequest emptyReadRequest, Callback<FriendResponse> FriendResponse);

    /**
     * concern and unconcern send only an AliasId and read empty replies.
     */
    @POST("/_/concern")
    void concern(@Body ConcernRequest concernRequest, Callback<EmptyReadResponse> concernResponse);

    @POST("/_/unconcern")
    void unconcern(@Body UnConcernRequest unConcernRequest, Callback<EmptyReadResponse> unconcernResponse);

    /**
     * addFriend and deleteFriend share AddFriendRequest, so both send just a Voip and are told
     * apart only by path.
     */
    @POST("/_/add-contact")
    void addFriend(@Body AddFriendRequest addFriendRequest, Callback<EmptyReadResponse> FriendResponse);

    @POST("/_/del-contact")
    void deleteFriend(@Body AddFriendRequest addFriendRequest, Callback<EmptyReadResponse> emptyReadResponseCallback);


    /**
     * PushStatusRequest's field is package-private and is written under the JSON key PushStatus.
     */
    @POST("/_/set-push-status")
    void setPushStatus(@Body PushStatusRequest pushStatusRequest, Callback<EmptyReadResponse> emptyReadResponseCallback);

    @POST("/_/dismiss")
    void dismiss(@Body DismissRequest dismissRequest, Callback<DismissResponse> dismissResponse);
    /**
     * subscribe and unsubscribe each send only an Id and parse empty response classes.
     */
    @POST("/_/subscribe")
    void subscribe(@Body SubscribeRequest subscribeRequest, Callback<SubscribeResponse> subscribeResponse);
    @POST("/_/unsubscribe")
    void unsubscribe(@Body UnsubscribeRequest unsubscribeRequest, Callback<UnsubscribeResponse> unsubscribeResponse);


    /*=========================== beans ===========================*/
    //版本更新
    class VersionRequest {
        public String ClientVersion;
    }

    /**
     * Gson fills AndroidVersion from the nested Android object. Primitive flags such as Force and
     * IsUpdate read as false when their key is missing.
     */
    class VersionResponse {
        public AndroidVersion Android;
        public boolean Force;

        public class AndroidVersion {
            public String Content;
            public boolean IsUpdate;
            public String Url;
            public int VersionCode;
            public String VersionName;
        }
    }

    //注册,登录
    class SignupRequest {
        /**
         * Package-private, so only classes in com.lanmebex.android.api can fill these fields. Gson
         * still writes them, because it reads fields by reflection regardless of access.
         */
        String PhoneNumber, Password, Email, University, Department, InvitationCode;
        int Gender;
    }

    /**
     * CurrentUser is private and can only be read through getCurrentUser.
     */
    class SignupResponse {
        private SecretUser CurrentUser;
        public SecretUser getCurrentUser() {
            return CurrentUser;
        }
    }

    class ResetPasswordRequest {

        /**
         * Unlike LoginRequest and SignupRequest, these fields are public, so code outside this
         * package can fill the reset request.
         */
        public String PhoneNumber, NewPassword, ResetToken,
                VerificationCode;
    }

    class LoginRequest {
        String PhoneNumber, Password;
    }

    class LoginResponse {
        private boolean UnrecognizedDeviceId;
        private SecretUser CurrentUser;

        public boolean isUnrecognizedDeviceId() {
            return UnrecognizedDeviceId;
        }

        public SecretUser getCurrentUser() {
            return CurrentUser;
        }
        /**
         * Blockers is the one public field here and has no getter; it stays null when the reply
         * has no such key.
         */
        public List<String> Blockers;
    }

    class LogoutRequest {
        String ApnsDeviceToken;
    }

    class LogoutResponse {

    }

    class AuthRequest {

    }

    class AuthResponse {
        private SecretUser CurrentUser;
        SecretUser getCurrentUser() {
            return CurrentUser;
        }
    }

    class TickleRequest {
        public String RegistrationId;
    }

    /**
     * Most fields are package-private and are read through getters. Feedback and strings are
     * public fields instead, and IsInvitationCodeActive has no getter at all.
     */
    class TickleResponse {

        public SecretUser getCurrentUser() {
            return CurrentUser;
        }
        SecretUser CurrentUser;
        ClientConfig Config;
        /**
         * Reads the flag from the nested Config object, not from the top-level
         * IsInvitationCodeActive below. Config must therefore be present in the reply, or this
         * call throws a NullPointerException.
         */
        public boolean getNeedInviteCode() { return Config.IsInvitationCodeActive; }

        /**
         * Parsed from a top-level key separately from Config.IsInvitationCodeActive; no method in
         * this class returns it.
         */
        boolean IsInvitationCodeActive;
        boolean AppUpdateForce;
        String AppUpdateUrl;
        String AppUpdateVersion;
        public Feedback Feedback;

        String[] CountryCodes;
        int NotificationCount;
        boolean SyncContacts;

        /**
         * A two-level table read as strings.get(a).get(b). The outer get returns null for a
         * missing first key, so a caller must check it before the second lookup.
         */
        @SerializedName("Strings")
        public HashMap<String, HashMap<String, String>> strings;

        public int getNotificationCount() {
            return NotificationCount;
        }

        public boolean isSyncContacts() {
            return SyncContacts;
        }

        public ClientConfig getConfig() {
            return Config;
        }

        public boolean isAppUpdateForce() {
            return AppUpdateForce;
        }

        public String getAppUpdateUrl() {
            return AppUpdateUrl;
        }

        public String getAppUpdateVersion() {
            return AppUpdateVersion;
        }

        public String[] getCountryCodes() {
            return CountryCodes;
        }
    }

    /**
     * Held by TickleResponse.Feedback; all three fields are strings taken as sent.
     */
    public static class Feedback {
        public String AliasId;

        public String BackgroundColor;

        public String AvatarUrl;
    }

    /**
     * ClientConfig and ConfigInfoResponse both carry DefaultUniversity and IsInvitationCodeActive.
     * The first arrives inside tickle's Config, and the second comes from getConfigInfo.
     */
    class ClientConfig {
        public boolean IsInvitationCodeActive;
        public String DefaultUniversity;

        public boolean SocialInvitesEnabled;
    }

    class ClientExperiments {
        public boolean SocialInvitesEnabled;

        public boolean ShareSecrets;
    }

    /**
     * Every counter is a primitive int and every flag a primitive boolean, so a missing key reads
     * as 0 or false, never as null.
     */
    class ClientUserStats {
        public int OutgoingEdges;

        public int IncomingEdges;

        public int AllEdges;

        public int SharedEdges;

        public int CommentHeartsReceived;

        public int CommentHeartsGiven;

        public int HeartsReceived;

        public int HeartsGiven;

        public int CommentsReceived;

        public int ReadsReceived;

        public int PostsRead;

        public int CommentsCreated;

        public int PostsCreated;

        public boolean EmailVerified;

        public boolean PhoneVerified;
    }

    //获取验证码：
    class VerficationCodeRequest {
        public String PhoneNumber;
    }

    class VerficationCodeResponse {
        public String ResetToken;

    }

    class OpenRequest {
        String Id;
    }

    class OpenResponse {
        public SecretPost Secret;
    }

    class DeleteRequest {
        public String Id;
    }

    class DeleteResponse {

    }

    class LikeRequest {
        public String Id;
    }

    class LikeResponse {

    }

    class UnlikeRequest {
        public String Id;
    }

    class UnlikeResponse {

    }

    /**
     * StreamReadyRequest's StatusId is package-private, so setStatusId is the only way for code
     * outside this package to fill it.
     */
    class StreamReadyRequest {
        String StatusId;

        public void setStatusId(String statusId) {
            this.StatusId = statusId;
        }
    }

    /**
     * All three fields are package-private and are read through the getters below.
     */
    class StreamReadyResponse {
        boolean Ready;
        boolean CountComplete;
        int NumFriends;

        public boolean isReady() {
            return Ready;
        }

        public int getNumFriends() {
            return NumFriends;
        }

        public boolean isCountComplete() {
            return CountComplete;
        }
    }

    /**
     * Every field is package-private with no setters, so a post can only be built by code in this
     * package. Lat and Lng are boxed Doubles, so they can be left null instead of 0.0.
     */
    class PostRequest {
        String ChannelId;
        String ImageData;
        boolean IsBright;
        boolean HasImage;
        String ClientImageCdnUrl;
        String Message;
        Double Lat;
        Double Lng;
        ClientLocation Location;
        String ClientId;

        String PromoId;
    }

    class PostResponse {

        public SecretPost Secret;
        @SerializedName("ChannelId")
        public String channelId;
        @SerializedName("ShouldRateApp")
        public boolean shouldRateApp;
        @SerializedName("RateAppCopy")
        public RateAppCopy rateAppCopy;
        @SerializedName("RateAppUrl")
        public String rateAppUrl;
        @SerializedName("ShouldInviteFriends")
        public boolean shouldInviteFriends;
    }

    class CommentRequest {
        public String Message;
        public String SecretId;
        public String ReplyCommentId;
    }

    class CommentResponse {
        public SecretComment Comment;
    }

    /**
     * Delete, like, unlike, report and block for comments all identify the comment by the same
     * CommentId and SecretId pair.
     */
    class DeleteCommentRequest {
        public String CommentId;
        public String SecretId;
    }

    class DeleteCommentResponse {

    }

    class LikeCommentRequest {
        public String CommentId;
        public String SecretId;
    }

    class LikeCommentResponse {

    }

    class UnlikeCommentRequest {
        public String CommentId;
        public String SecretId;
    }

    class UnlikeCommentResponse {

    }

    class MarkReadRequest {
        String[] Ids;
    }

    class MarkReadResponse {
    }

    class ChangePwRequest {
        String OldPassword;
        String NewPassword;
    }

    class RequestPasswordChangeRequest {
        String Login;
    }

    class RequestPasswordChangeResponse {

    }

    class ReportCommentRequest {
        public String SecretId;
        public String CommentId;
    }

    class ReportCommentResponse {

    }

    class ReportContentRequest {
        public String Id;
        public String Reason;
    }

    class ReportContentResponse {

    }

    class BlockAuthorRequest {
        public String CommentId;
        public String SecretId;
    }

    class BlockAuthorResponse {
    }

    /**
     * A new instance starts with HasContactsEnabled true and Type set to the current value of
     * STREAM_TYPE_MIXED. The other booleans start false and ContinuationToken starts null.
     */
    class FeedRequest {
        public boolean HasLocationEnabled;
        public String ContinuationToken;
        public String Type = STREAM_TYPE_MIXED;
        public boolean HasContactsEnabled = true;
        public boolean PullToRefresh;

        /**
         * The four type values are static, so Gson does not write them into the body. They are not
         * final, so reassigning STREAM_TYPE_MIXED would change the default Type of every
         * FeedRequest created afterwards.
         */
        public static String STREAM_TYPE_MIXED = "";
        public static String STREAM_TYPE_FRIENDS = "Friend";
        public static String STREAM_TYPE_SCHOOL = "All";
        public static String STREAM_TYPE_POPULAR = "popular";
    }

    class FeedResponse {
        /**
         * The field initializer leaves an empty list when the reply lacks a Secrets key. getPosts
         * returns this same list rather than a copy, so changes made by callers alter the response
         * object.
         */
        private final List<SecretPost> Secrets = new ArrayList<SecretPost>();
        @SerializedName("ContinuationToken")
        public String continuationToken;
        @SerializedName("Promos")
        public List<Promo> promos = new ArrayList<Promo>();

        public List<Promo> getPromos() {
            return promos;
        }

        public List<SecretPost> getPosts() {
            return Secrets;
        }
    }

    class MultiFeedRequest {
        public FeedRequest Friends;
        public FeedRequest Explore;
    }

    class MultiFeedResponse {
        public FeedResponse Friends;
        public FeedResponse Explore;
    }


    class FeedbackRequest {
        String Feedback;
    }

    /**
     * Has no fields: Gson ignores every key in the reply, so callers of this type only learn
     * success or failure.
     */
    class EmptyReadResponse {

    }

    /**
     * Has no fields, so it is written as an empty JSON object; many calls above reuse it when they
     * send nothing.
     */
    class EmptyReadRequest {

    }

    class UpdateLocationRequest {
        public ClientLocation Location;
    }

    class UpdateLocationResponse {
    }

    class NotificationsRequest {
        public int PageNumber;
    }

    /**
     * Notifications has no initializer, so, unlike the list fields elsewhere, it stays null when
     * the key is missing.
     */
    class NotificationsResponse {
        public int PageNumber;
        public ClientNotification[] Notifications;
    }

    class MarkNotificationsReadRequest {
    }

    class MarkNotificationsReadResponse {
    }

    /**
     * userId is a boxed Long, so it stays null when the key is missing instead of reading as 0.
     */
    class Metadata {
        @SerializedName("Id")
        public String id;
        @SerializedName("UserId")
        public Long userId;
    }

    /**
     * All three fields are package-private with no accessors, so only code in this package can
     * read an UnreadCount.
     */
    class UnreadCount {
        @SerializedName("Message")
        String message;
        @SerializedName("Metadata")
        Metadata metadata;
        @SerializedName("UnreadCount")
        int unreadCount;
    }

    /**
     * MySends
     */
    class MySendsRequest {
        public int PageNumber;
    }

    /**
     * Secrets starts as an empty list, so a reply without that key still yields an empty page.
     */
    class MySendsResponse {
        public int PageNumber;
        public List<SecretPost> Secrets = new ArrayList<SecretPost>();
    }

    class ConfigInfoResponse {
        public String DefaultUniversity;
        public boolean IsInvitationCodeActive;
    }

    //群组
    class ChangeGroupAvatarRequest {
        public String WhisperId;
    }

    class ChangeGroupAvatarResponse {
        public String OwnerAvatarUrl;
    }

    class ChangeGroupAvatarNameRequest {
        public String WhisperId;
    }

    class ChangeGroupAvatarNameResponse {
        public String OwnerName;
    }
    //Voip
    class VoipRequest {
        public String Voip;
    }

    class VoipResponse {
        public ECContacts UserInfo;
    }

    //获取用户信息批量
    class VoipListRequest {
        /**
         * Sends every Voip in one call; the reply's UserInfos list has no initializer and is null
         * when its key is missing.
         */
        public List<String> Voips;
    }

    class VoipListResponse {
        public List<ECContacts> UserInfos;
    }

    //归属地和大学
    class GetDepartmentsListRequest {
        public String University;
    }

    class GetDepartmentsListResponse {
        public List<String> Departments;
    }

    class ChangeUserInfoRequest {
        public String University;
        public String Department;
    }

    class ChangeUserInfoResponse {

    }

    /**
     * Pages by PageNumber within one WhisperId; PageNumber is a primitive, so it is sent as 0 when
     * left unset.
     */
    class LastestMessagesRequest {
        public int PageNumber;
        public String WhisperId;
    }

    class LastestMessagesResponse {
        public List<Message> Messages;
        public int PageNumber;
    }

    class SendWhisperRequest {
        public String ReceiverId;
        public String Message;
        public String WhisperId;
        public String WhisperType;
        /**
         * MessageType is a primitive int and is always sent, while WhisperType is a String that
         * can be left null.
         */
        public int MessageType;
    }

    class SendWhisperResponse {
        public String MessageId;
    }

    class MarkSingleWhisperReadRequest {
        public String WhisperId;
    }

    class MarkSingleWhisperReadResponse {
    }

    class MessageListRequest {
        public String WhisperId;
    }

    class MessageListResponse {
        public List<Message> Messages;
    }

    //setMessageUndisturbed
    class SetMessageUndisturbedRequest {
        public String WhisperId;
        public boolean IsUndisturbed;
    }

    class SetMessageUndisturbedResponse {
        public boolean IsUndisturbed;
    }

    class GetMessageUndisturbedRequest {
        public String WhisperId;
    }

    class GetMessageUndisturbedResponse {
        public boolean IsUndisturbed;
    }

    //clearWhisperMessages
    class ClearWhisperMessagesRequest {
        public String WhisperId;
    }

    class ClearWhisperMessagesResponse {
    }

    /**
     * Every device field is a String except VersionCode and ErrorTime, which are primitives and
     * are sent as 0 when unset.
     */
    class CrashRequest {
        public String ClientId;
        public String Board;
        public String Brand;
        public String Serial;
        public String VersionName;
        public int VersionCode;
        public String VersionRelease;
        public String Hardware;
        public String Model;
        public String Bootloader;
        public String Manufatural;
        public long ErrorTime;
        public String ErrorMessage;
    }

    class UpdateNameRequest {
        public String Nickname;
    }

    class UpdateGenderRequest {
        public int Gender;
    }

    class AvatarUrlRequest {
        public String AvatarUrl;
    }

    class UpdateSignatureRequest {
        public String Signature;
    }

    class UpdateUniversityRequest {
        public String University;
    }

    class UpdateYearRequest {
        public String EducationYear;
    }

    class PushStatusRequest {
        @SerializedName("PushStatus")
        PushStatus pushStatus;
    }

    class UpdateIDCardRequest {
        public String IdentityCardUrl;
    }

    class DismissRequest {
        public String Id;
    }

    class DismissResponse {
    }

    class SubscribeRequest {
        public String Id;
    }

    class SubscribeResponse {
    }

    class UnsubscribeRequest {
        public String Id;
    }

    class UnsubscribeResponse {
    }

    class WhisperListRequest {
    }

    class DeleteSingleNotifRequeset {
        public String NotifyId;
    }

    class SingleWhisperRequest {
        @SerializedName("WhisperId")
        String id;
    }

    class SingleWhisperResponse {
        @SerializedName("Whisper")
        public Whisper whisper;
    }

    class DeleteSingleWhisperRequest {
        public String WhisperId;
    }


    class DeleteSingleWhisperResponse {
    }

    class BlockWhisperRequest {
        public String Voip;
    }

    class BlockWhisperResponse {
    }

    class ReportWhisperRequest {
        public String Voip;
    }

    class ReportWhisperResponse {

    }

    class StickyWhisperRequest {
        public String WhisperId;
        public int StickyNo;
    }

    class StickyWhisperResponse {

    }

    class ReportGroupUserRequest {
        public String GroupId;
        public String AliasId;
    }

    class ReportGroupUserResponse {

    }

    class GetGroupInfoRequest {
        public String GroupId;
        public String Type;
    }

    class GetGroupInfoResponse {
        public String WhisperId;
        public String GroupId;
        public String Name;
        public int MemberCount;
        public List<String> BackgroundUrls;
        public boolean IsJoinGroup;
        public String Description;
    }

    class JoinGroupRequest {
        public String GroupId;
        public String Type;
    }

    /**
     * The fully qualified type is the same Whisper model class that is imported and used elsewhere
     * in this interface.
     */
    class JoinGroupResponse {
        public com.lanmebex.android.model.Whisper Whisper;
    }

    class QuitGroupRequest {
        public String WhisperId;
    }

    class QuitGroupResponse {

    }

    class GetGroupMessageRequest {
        public int PageNumber;
        public String GroupId;
    }

    class GetGroupMessageResponse {
        public List<Message> Messages;
        public int PageNumber;
    }

    /**
     * Addresses the message by GroupId, unlike SendWhisperRequest, which uses WhisperId and
     * ReceiverId; both replies carry only a MessageId.
     */
    class SendGroupWhisperRequest {
        public String GroupId;
        public String Message;
        public int MessageType;
    }

    class SendGroupWhisperResponse {
        public String MessageId;
    }

    class GetGroupMessagePromptRequest {
        public String WhisperId;
    }

    class GetGroupMessagePromptResponse {
        public boolean IsPromptMessage;
    }

    class SetGroupMessagePromptRequest {
        public String WhisperId;
        public boolean IsPromptMessage;
    }

    class SetGroupMessagePromptResponse {
        public boolean IsPromptMessage;
    }

    class GetGroupUserInfoRequest {
        public String MessageId;
    }

    class GetGroupUserInfoResponse {

        public String AliasId;
        public String University;

        public int Gender;
        public String Department;
    }

    class RandomWhisperRestrictResponse {
        public boolean IsRestrict;
        public String StartTime;
        public String EndTime;
    }

    class PostAuthorInfoRequest {
        public String Id;
    }

    class PostAuthorInfoResponse {
        public String University;
        public String Department;
        public int Gender;
    }

    class WhisperListResponse {
        public List<Whisper> Whispers = new ArrayList<Whisper>();
    }

    class WhisperIdResponse {
        public String WhisperId;
    }

    class ExpDetailRequest {
        public String EmotionId;
    }

    class ExpDetailResponse {
        public ExpressionShopDetail Emotion;
    }

    class ExpShopListResponse {
        public List<ExpressionShopItem> Emotions;
    }

    class ResendEmailVerificationResponse {
    }

    class ResendEmailVerificationRequest {
    }

    class ResendPhoneVerificationResponse {
    }

    class ResendPhoneVerificationRequest {
    }

    class UnlinkAllRequest {
    }

    class InviteCodeResponse {
        public boolean Valid;
    }

    class InviteCodeRequest {
        public String InvitationCode;
    }


    /**
     * PullToRefresh is a boxed Boolean here, while FeedRequest uses a primitive boolean, so this
     * one can be left null instead of false.
     */
    class ChannelStreamRequest {
        String ChannelId;
        String ContinuationToken;
        Boolean PullToRefresh;
    }

    class ChannelStreamResponse {
        String ChannelId;
        public String ContinuationToken;

        /**
         * Initialised to an empty list, and getPosts returns this same list object, so the list a
         * caller gets is never null when the key is missing.
         */
        private final List<SecretPost> Secrets = new ArrayList<>();

        public List<SecretPost> getPosts() {
            return Secrets;
        }
    }

    class AddFriendRequest {
        public String Voip;
    }

    class ChannelListRequest {

    }


    class ChannelListResponse {
        public List<Channel> Channels = new ArrayList<Channel>();
    }

    //lunjian
    class LunjianRequest {
        /**
         * ContinuationToken has the same name and type as the one in LunjianResponse, so a reply's
         * token can be passed into the next request.
         */
        public String ContinuationToken;
        public Boolean PullToRefresh;
    }

    class LunjianResponse {
        public String ContinuationToken;
        public List<Lunjian> Lunjians;
    }

    class FriendResponse {
        public List<Friend> Friends;
    }

    class ConnectContactsRequest {
        List<OpaqueContact> Contacts;
    }

    class ConnectContactsResponse {
        String StatusId;

        /**
         * This is the only accessor for StatusId, which is package-private.
         */
        public String getStatusId() {
            return StatusId;
        }
    }

    class ConcernRequest {
        public String AliasId;
    }

    class UnConcernRequest {
        public String AliasId;
    }

    class UnlinkAllResponse {
        public int UnlinkCount;
    }

    class InviteRequest {
        public String DisplayName;
        public String PhoneNumber;
    }

    class InviteResponse {
    }

    class OpaqueContact {
        public String DisplayName;
        public String[] PhoneNumbers;

        public void setDisplayName(String DisplayName) {
            this.DisplayName = DisplayName;
        }

        public void setPhoneNumbers(String[] PhoneNumbers) {
            this.PhoneNumbers = PhoneNumbers;
        }

        /**
         * Builds two newline-terminated lines. For example, a DisplayName "X" with PhoneNumbers
         * {"1","2"} gives "DisplayName: X\nPhoneNumbers: [1, 2]\n", and a null array prints as
         * "null".
         */
        public String toString() {
            String meta = "";
            meta += "DisplayName: " + DisplayName + "\n";
            meta += "PhoneNumbers: " + Arrays.toString(PhoneNumbers) + "\n";
            return meta;
        }
    }

    /*ReloadPromo*/
    class DetailPromoRequest {
        public String Id;
        public int PageNumber;
    }

    class ReloadPromoRequest {
        public String ContentId;
    }

    class ReloadPromoResponse {
        public PromoArguments Arguments;
    }

    class DetailPromoResponse {
        public String Id;
        public String Type;
        public String ContentId;
        public String BackgroundImageUrl;
        public int PageNumber;
        public String Text;
        /**
         * These keys are mapped by field name here, while PostTopicResponse renames HotCount to
         * likeCount.
         */
        public int HotCount;
        public int NewPostCount;
        public long CreatedTime;

        /**
         * Actions has no initializer and is null when the key is missing, whereas Secrets below
         * starts as an empty list.
         */
        public List<PromoAction> Actions;

        public List<SecretPost> Secrets = new ArrayList<>();
    }

    class PostTopicRequest {
        public String Text;
    }

    class PostTopicResponse {
        @SerializedName("Id")
        public String id;
        @SerializedName("Text")
        public String text;
        /**
         * The JSON key HotCount lands in likeCount, so code reading this response must use the
         * renamed field.
         */
        @SerializedName("HotCount")
        public int likeCount;
        @SerializedName("NewPostCount")
        public int newPostCount;
        @SerializedName("CreatedTime")
        public long createdTime;
        @SerializedName("Type")
        public String type;
        @SerializedName("BackgroundImageUrl")
        public String backgroundImageUrl;

        @SerializedName("Actions")
        public List<PromoAction> actions = new ArrayList<>();
    }

    class LikePromoRequest {
        public String Id;
    }

    class PageNumberRequest {
        /**
         * OrderBy is sent as a free-form String, and PageNumber is a primitive sent as 0 when
         * unset.
         */
        public String OrderBy;
        public int PageNumber;
    }

    class TopicResponse {
        public int PageNumber;
        /**
         * The JSON key Promos parses into Topic elements here, whereas FeedResponse reads the same
         * key as a list of Promo.
         */
        public List<Topic> Promos;
    }

}
