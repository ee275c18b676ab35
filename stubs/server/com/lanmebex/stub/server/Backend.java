/*
 * Stand-in for the app's backend: the POST /_/... JSON API that com.lanmebex.android.api.SecretService
 * names, with the request and response fields of its classes (Gson default naming, so the JSON keys
 * are the field names or their @SerializedName). Users and sessions (X-Whispr-Sid), posts, comments,
 * notifications, topics and their groups, channels, whispers, lunjian and expression packs live in
 * memory; every answer is computed from what earlier calls stored. Errors are HTTP statuses, as
 * ErrorHandlerUtil reads them: 409 topic name taken, 611 unknown session, 612 phone taken, 613 no
 * such account, 614 wrong password, 616/627 profile field locked, 618 message in a Base64 "Message"
 * header, 619 author reported too often, 620 blocked by the receiver, 621 too many codes for a
 * phone, 624/625 name/avatar change quota used, 626 forbidden word, 812 deleted post.
 * Written from the app's client code; not the real service.
 */
package com.lanmebex.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Answers each API call from in-memory maps under one lock: handle parses the JSON body, resolves
 * the caller from the session id, tries the session-free calls in open and then the session calls
 * in user, and serializes the reply with Gson. One counter, seq, numbers users, posts, comments,
 * notifications, topics, channels, debates, messages and status ids, so ids are unique across
 * kinds and later ones carry larger numbers. Failures leave handle as a Fail carrying an HTTP
 * status. Images, zips and uploads go to the front object through putObject, and URLs are built
 * from its objectStore prefix.
 */
final class Backend {
    /**
     * Page size of the feed, a user's posts, notifications, message pages and the topic page; the
     * topic list pages by 10 instead.
     */
    static final int PAGE = 20;
    /**
     * Distinct reporters at which a post or comment is deleted, and at which allowed() stops an
     * author from posting, commenting, creating topics or sending messages.
     */
    static final int REPORT_LIMIT = 3;
    /**
     * Nickname or avatar changes allowed within any 30 days; quota() refuses the fourth.
     */
    static final int CHANGE_QUOTA = 3;
    /**
     * Thirty days in seconds, 2,592,000, the unit of now().
     */
    static final long MONTH = 30L * 24 * 3600;
    /**
     * Names and colours share indices: mask i pairs MASK_NAMES[i] with MASK_COLORS[i] and the
     * image mask/i.png, and both arrays have 12 entries.
     */
    static final String[] MASK_NAMES = {"小熊", "小鹿", "企鹅", "松鼠", "海豚", "狐狸", "考拉", "熊猫",
            "兔子", "刺猬", "猫头鹰", "水獭"};
    static final String[] MASK_COLORS = {"#F29C9F", "#89C997", "#84CCC9", "#F8B551", "#A5A4D4",
            "#8FC31F", "#EB6877", "#7ECEF4", "#C490BF", "#FFD966", "#6EC3C9", "#B28850"};
    /**
     * Words that clean() rejects with 626 wherever they appear in a nickname, signature, post,
     * comment, topic name or text message.
     */
    static final String[] FORBIDDEN = {"代开发票", "赌博", "枪支"};
    static final String DEFAULT_UNIVERSITY = "北京大学";
    /** The departments of each university of the app's assets/University. */
    static final Map<String, List<String>> DEPARTMENTS = Map.of(
            "北京大学", List.of("信息科学技术学院", "数学科学学院", "物理学院", "经济学院", "法学院"),
            "清华大学", List.of("计算机科学与技术系", "电子工程系", "建筑学院", "经济管理学院"),
            "复旦大学", List.of("新闻学院", "数学科学学院", "管理学院", "外国语言文学学院"),
            "浙江大学", List.of("计算机科学与技术学院", "农业与生物技术学院", "光华法学院"),
            "南京大学", List.of("文学院", "天文与空间科学学院", "商学院", "化学化工学院"),
            "武汉大学", List.of("测绘学院", "信息管理学院", "医学部", "水利水电学院"));

    /** A failed call: its HTTP status and a message. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * One account. sid is null until signup or login and again after logout; contacts maps
     * normalized phone numbers to address-book names; added and blocked hold VoIP accounts; hidden
     * and hiddenPromos hold post and topic ids; reporters holds ids of users who reported this
     * one; the change lists hold times in seconds.
     */
    static final class User {
        String id, alias, voip, phone, password, sid, nickname, avatarUrl, signature,
                university, department, educationYear;
        /**
         * Sign-up sets gender without setting genderSet, so one later update-gender may still
         * change it; authStatus becomes 1 on update-identity-card.
         */
        int gender, authStatus;
        boolean genderSet;
        /**
         * Seconds since the epoch; univChanged stays 0 until the first university change, so that
         * first change is never refused.
         */
        long created, univChanged;
        final Map<String, String> contacts = new LinkedHashMap<>();
        final Set<String> added = new LinkedHashSet<>(), blocked = new HashSet<>(),
                hidden = new HashSet<>(), hiddenPromos = new HashSet<>(),
                reporters = new HashSet<>();
        final List<Long> nameChanges = new ArrayList<>(), avatarChanges = new ArrayList<>();
    }

    /**
     * A post; seq orders posts, newer larger, and serves as the feed's continuation token. Deleted
     * posts stay stored and are filtered out wherever posts are listed or looked up by id.
     */
    static final class Post {
        String id, message, image, clientId, channelId, promoId;
        long seq, sent;
        boolean bright, deleted;
        User author;
        final Set<String> likers = new HashSet<>(), subscribers = new HashSet<>(), reporters = new HashSet<>();
        /**
         * User id to the time of that user's first mark-read, and user id to the index of the mask
         * that user wears on this post.
         */
        final Map<String, Long> readers = new HashMap<>();
        final Map<String, Integer> masks = new HashMap<>();
        /**
         * Deleted comments stay in the list, so floor numbers keep counting them.
         */
        final List<Comment> comments = new ArrayList<>();
    }

    /**
     * replyLabel names the mask of the answered comment's author; floor is the 1-based position in
     * the post's list when written.
     */
    static final class Comment {
        String id, message, replyLabel;
        int floor;
        long sent;
        boolean deleted;
        User author;
        Post post;
        final Set<String> likers = new HashSet<>(), reporters = new HashSet<>();
    }

    /**
     * One notification per owner, post and type, gathering counts; last is the latest comment
     * behind it, null for hearts and subscriptions.
     */
    static final class Notif {
        String id, type;
        User owner;
        Post post;
        Comment last;
        int hearts, comments, commentHearts, subscribes;
        long updated;
        boolean read;
    }

    /**
     * A topic, called promo in the API; its chat group is made on first use by group().
     */
    static final class Topic {
        String id, text, image;
        User creator;
        long created;
        Conv group;
    }

    /**
     * A whisper or a topic group; type is Contact, Whisper, Random, Single, Feedback or, for
     * groups, Promo. parts is keyed by user id.
     */
    static final class Conv {
        String id, type;
        Topic topic;
        long created;
        final List<Msg> msgs = new ArrayList<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
    }

    /** One user's side of a conversation. */
    static final class Part {
        User user;
        String name, avatar, color;
        /**
         * readUpTo and clearedUpTo count messages from the start of msgs: the first readUpTo are
         * read, the first clearedUpTo are hidden from this user. sticky orders the whisper list,
         * highest first.
         */
        int sticky, readUpTo, clearedUpTo;
        /**
         * gone hides the conversation from this user's list and from group member counts until a
         * message revives it; prompt is the group-message-prompt setting.
         */
        boolean undisturbed, gone, prompt = true;
    }

    static final class Msg {
        String id, content;
        int type;
        long sent;
        User from;
        Conv conv;
    }

    /**
     * An expression pack; each emoticon is {id, description}.
     */
    static final class Pack {
        String id, name, description;
        int downloads;
        final List<String[]> emoticons = new ArrayList<>();
    }

    private final StandInServer front;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /**
     * Read and bumped only inside synchronized handle or the constructor, so ids never repeat.
     */
    private long seq;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final List<Notif> notifs = new ArrayList<>();
    private final Map<String, Topic> topics = new LinkedHashMap<>();
    private final Map<String, Conv> convs = new LinkedHashMap<>();
    private final Map<String, Msg> msgs = new HashMap<>();
    /**
     * Channel id to {subject, picture URL, colour}.
     */
    private final Map<String, String[]> channels = new LinkedHashMap<>();
    /**
     * Debates as ready JSON maps, in the order lunjian pages through them.
     */
    private final List<Map<String, Object>> lunjians = new ArrayList<>();
    private final Map<String, Pack> packs = new LinkedHashMap<>();
    /**
     * User id to the pending {verification code, reset token}; a new request replaces it and a
     * successful reset removes it.
     */
    private final Map<String, String[]> resets = new HashMap<>();
    /**
     * User id to the times, in seconds, of code requests, pruned to the last ten minutes on each
     * request.
     */
    private final Map<String, List<Long>> codeRequests = new HashMap<>();
    /**
     * Status id from update-contacts to the user who got it, for stream-ready.
     */
    private final Map<String, User> contactStatus = new HashMap<>();
    /**
     * Valid invitation codes; no call removes one, so each can be used any number of times.
     */
    private final Set<String> invitations = new LinkedHashSet<>();
    /**
     * Owns the seed topics and is the feedback contact; login and password resets refuse it and it
     * has no password.
     */
    private final User team;
    /** The release the version check offers. */
    static final int RELEASE_CODE = 1;
    static final String RELEASE_NAME = "1.0";

    /**
     * Seeds the store in a fixed order, each item taking the next seq: the team account is id 1,
     * then channels c2 to c4, topics t5 to t7 and debates lj8 to lj15; packs use fixed ids, and
     * five random invitation codes are made.
     */
    Backend(StandInServer front) {
        this.front = front;
        for (int i = 0; i < MASK_COLORS.length; i++) {
            // Mask images 0 to 11, which maskUrl points at.
            front.putObject("mask/" + i + ".png", Art.png(MASK_COLORS[i], true));
        }
        team = newUser("team", null);
        team.nickname = "小助手";
        for (int i = 0; i < 5; i++) {
            invitations.add(code(6));
        }
        String[][] seedChannels = {{"校园", "#84CCC9"}, {"情感", "#F29C9F"}, {"吐槽", "#F8B551"}};
        for (String[] c : seedChannels) {
            String id = "c" + (++seq);
            front.putObject("channel/" + id + ".png", Art.png(c[1], false));
            channels.put(id, new String[]{c[0], front.objectStore() + "/channel/" + id + ".png", c[1]});
        }
        for (String text : new String[]{"期末考试周", "食堂哪家强", "毕业季"}) {
            newTopic(team, text);
        }
        String[] debates = {"大学该不该谈恋爱", "考研还是工作", "网课好还是线下好", "宿舍该不该装空调",
                "人工智能会取代程序员吗", "早起还是晚睡", "社团值不值得参加", "奖学金该看成绩还是综合"};
        // Start of the current UTC day in seconds; debate i opens at noon UTC i days earlier, so
        // the first opens today.
        long today = now() / 86400 * 86400;
        for (int i = 0; i < debates.length; i++) {
            lunjians.add(m("Id", "lj" + (++seq), "Name", debates[i], "Description", "正方反方，畅所欲言",
                    "OpenTime", today - i * 86400L + 12 * 3600));
        }
        String[][] seedPacks = {{"paopao", "泡泡", "#84CCC9"}, {"miaomiao", "喵喵", "#F8B551"}};
        for (String[] p : seedPacks) {
            Pack pack = new Pack();
            pack.id = p[0];
            pack.name = p[1];
            pack.description = p[1] + "表情";
            String[] faces = {"微笑", "大哭", "害羞", "生气"};
            for (int i = 0; i < faces.length; i++) {
                // Emoticon ids are the pack id plus 1 to 4, e.g. paopao1.
                pack.emoticons.add(new String[]{p[0] + (i + 1), "[" + faces[i] + "]"});
            }
            packs.put(pack.id, pack);
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put("icon.png", Art.png(p[2], true));
            StringBuilder index = new StringBuilder();
            for (String[] e : pack.emoticons) {
                // index.txt holds one "id,description" line per emoticon.
                index.append(e[0]).append(',').append(e[1]).append('\n');
                files.put(e[0] + ".png", Art.png(p[2], true));
                files.put(e[0] + ".gif", Art.gif(p[2]));
                front.putObject("emotion/" + pack.id + "/" + e[0] + ".gif", files.get(e[0] + ".gif"));
            }
            files.put("index.txt", index.toString().getBytes(StandardCharsets.UTF_8));
            front.putObject("emotion/" + pack.id + "/icon.png", files.get("icon.png"));
            front.putObject("emotion/" + pack.id + "/background.png", Art.png(p[2], false));
            // The zip holds icon.png, index.txt and a PNG and GIF per emoticon; the icon, the
            // background and the GIFs are also stored loose for direct URLs.
            front.putObject("emotion/" + pack.id + ".zip", Art.zip(files));
        }
    }

    /**
     * A copy, so the caller can iterate it outside the lock.
     */
    synchronized Set<String> invitationCodes() {
        return new LinkedHashSet<>(invitations);
    }

    /**
     * Counts a download of a pack zip: the key's last path part minus its last four characters is
     * the pack id, so emotion/paopao.zip gives paopao; unknown ids are ignored.
     */
    synchronized void packDownloaded(String key) {
        Pack p = packs.get(key.substring(key.lastIndexOf('/') + 1, key.length() - 4));
        if (p != null) {
            p.downloads++;
        }
    }

    /** Answers one API call: path after "/_/", the JSON body, the session header. */
    synchronized String handle(String path, String body, String sid, Map<String, String> headers) {
        // An empty body, or JSON that is not an object such as an array or a string, is read as an
        // empty request; malformed JSON throws from the parser.
        JsonElement parsed = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        JsonObject q = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        // The caller is the user whose current sid equals the header; an unknown or logged-out sid
        // gives null here.
        User v = sid == null ? null : users.values().stream().filter(u -> sid.equals(u.sid)).findFirst().orElse(null);
        // Session-free calls answer first; null means the path is not one of them, or is _tickle
        // with a dead session, so the call needs a live session.
        Object reply = open(path, q, v, sid);
        if (reply == null) {
            if (v == null) {
                throw new Fail(611, "unknown session");
            }
            reply = user(path, q, v);
        }
        // A User reply, from _signup or auth, goes out as CurrentUser and also sets the session
        // header; _login returns a map and sets no header, its session id reaching the client in
        // CurrentUser.SessionId.
        if (reply instanceof User) {
            headers.put("X-Whispr-Sid", ((User) reply).sid);
            reply = m("CurrentUser", userJson((User) reply));
        }
        return gson.toJson(reply);
    }

    /** Calls that need no session; null for the others. */
    private Object open(String path, JsonObject q, User v, String sid) {
        switch (path) {
            case "_signup": {
                // Sign-up needs a phone and a password; the phone is stored as sent, not
                // normalized, and the password length is not checked here as it is on changes and
                // resets.
                String phone = str(q, "PhoneNumber");
                if (phone == null || phone.isEmpty() || str(q, "Password") == null) {
                    throw new Fail(400, "phone and password needed");
                }
                if (byLogin(phone) != null) {
                    throw new Fail(612, "phone already registered");
                }
                User u = newUser(phone, str(q, "Password"));
                u.university = str(q, "University");
                u.department = str(q, "Department");
                u.gender = num(q, "Gender");
                // Sign-up logs the user in: the new sid goes back both in the header and in
                // CurrentUser.
                u.sid = code(32);
                return u;
            }
            case "_login": {
                // 613 for an unknown phone or the team account, 614 for a wrong password; the new
                // sid replaces any earlier one, ending that session. Blockers lists the VoIP
                // accounts of everyone who blocked this user.
                User u = byLogin(str(q, "PhoneNumber"));
                if (u == null || u == team) {
                    throw new Fail(613, "no such account");
                }
                if (!Objects.equals(u.password, str(q, "Password"))) {
                    throw new Fail(614, "wrong password");
                }
                u.sid = code(32);
                return m("CurrentUser", userJson(u), "Blockers", users.values().stream().filter(o -> o.blocked.contains(u.voip))
                                .map(o -> o.voip).collect(Collectors.toList()));
            }
            case "_reset-verification-code":
            case "request-password-change": {
                // Both paths share this code: the underscored one reads PhoneNumber,
                // request-password-change reads Login.
                String login = str(q, path.startsWith("_") ? "PhoneNumber" : "Login");
                User u = byLogin(login);
                if (u == null || u == team) {
                    throw new Fail(613, "no such account");
                }
                List<Long> times = codeRequests.computeIfAbsent(u.id, k -> new ArrayList<>());
                // At most three codes per account in any ten minutes: with requests at t, t+60 and
                // t+120, a fourth before t+600 gets 621, while one at t+601 succeeds because the
                // first has aged out.
                times.removeIf(t -> t < now() - 600);
                if (times.size() >= 3) {
                    throw new Fail(621, "too many codes for this phone");
                }
                times.add(now());
                // Six digits, 100000 to 999999; the code leaves only by SMS through recordSms, the
                // token only in the reply, and a new request replaces an unused pair.
                String code = String.valueOf(100000 + random.nextInt(900000));
                String token = code(16);
                resets.put(u.id, new String[]{code, token});
                front.recordSms(u.phone, "您的验证码是" + code + "，请在十分钟内完成密码重置。");
                return m("ResetToken", token);
            }
            case "_reset-password": {
                String phone = str(q, "PhoneNumber");
                User u = byLogin(phone);
                if (u == null || u == team) {
                    throw new Fail(613, "no such account");
                }
                String[] pending = resets.get(u.id);
                String code = str(q, "VerificationCode");
                // The client must prove both: VerificationCode as sent by SMS, and as ResetToken
                // the MD5 hex of "PhoneNumber=<phone>&VerificationCode=<code>&ResetToken=<token>"
                // built from the token it was given, with the phone written exactly as in the
                // request. Any mismatch, or no pending request, gives 400.
                if (pending == null || !pending[0].equals(code) || !md5(String.format(
                        "PhoneNumber=%s&VerificationCode=%s&ResetToken=%s", phone, code, pending[1]))
                        .equals(str(q, "ResetToken"))) {
                    throw new Fail(400, "wrong verification code");
                }
                checkPassword(str(q, "NewPassword"));
                u.password = str(q, "NewPassword");
                // The code and token pair works once.
                resets.remove(u.id);
                return m();
            }
            case "config":
                return m("DefaultUniversity", DEFAULT_UNIVERSITY, "IsInvitationCodeActive", invitationRequired());
            case "department":
                return m("Departments", DEPARTMENTS.getOrDefault(str(q, "University"), List.of()));
            case "verify-invitation-code":
                return m("Valid", invitations.contains(str(q, "InvitationCode")));
            case "check-update": {
                String client = str(q, "ClientVersion");
                // IsUpdate is false only when ClientVersion ends with a space and RELEASE_NAME, as
                // in "x 1.0"; a missing version always gets true.
                return m("Force", false, "Android", m("Content", "", "VersionCode", RELEASE_CODE,
                        "VersionName", RELEASE_NAME, "Url", front.objectStore() + "/apk/" + RELEASE_NAME + ".apk",
                        "IsUpdate", client == null || !client.endsWith(" " + RELEASE_NAME)));
            }
            case "_tickle":
                // Without a session header _tickle answers anonymously; with a header that matches
                // no user it returns null, so handle throws 611.
                if (v == null && sid != null) {
                    return null;
                }
                Map<String, Object> config = m("IsInvitationCodeActive", invitationRequired(),
                        "DefaultUniversity", DEFAULT_UNIVERSITY, "SocialInvitesEnabled", true);
                Map<String, Object> r = m("Config", config, "IsInvitationCodeActive", invitationRequired(),
                        "CountryCodes", List.of("+86"), "Feedback", m("AliasId", team.alias,
                                "BackgroundColor", MASK_COLORS[10], "AvatarUrl", maskUrl(10)));
                // Signed-in callers also get their profile, their unread notification count and
                // whether their contacts are still to be uploaded, that is, none are stored yet.
                if (v != null) {
                    r.put("CurrentUser", userJson(v));
                    r.put("NotificationCount", notifs.stream().filter(n -> n.owner == v && !n.read).count());
                    r.put("SyncContacts", v.contacts.isEmpty());
                }
                return r;
            default:
                return null;
        }
    }

    /** Calls made with a known session. */
    private Object user(String path, JsonObject q, User v) {
        switch (path) {
            case "auth":
                // Returns the caller itself, so handle answers CurrentUser and sends the current
                // sid in the header again.
                return v;
            case "_logout":
                // The next call with this sid fails with 611.
                v.sid = null;
                return m();
            case "_change-password":
                // The old password must match; the new one must have 6 to 20 characters.
                if (!Objects.equals(v.password, str(q, "OldPassword"))) {
                    throw new Fail(614, "wrong password");
                }
                checkPassword(str(q, "NewPassword"));
                v.password = str(q, "NewPassword");
                return m();
            case "resend-phone-verification":
                // Records an SMS with a new six-digit code; the code is not kept.
                front.recordSms(v.phone, "您的验证码是" + (100000 + random.nextInt(900000)) + "。");
                return m();
            case "resend-email-verification":
                return m();
            case "update-nickname":
                // Forbidden words give 626 before the quota is charged, and the quota (624) is
                // charged before the name is set, so a refused name uses no quota.
                clean(str(q, "Nickname"));
                quota(v.nameChanges, 624);
                v.nickname = str(q, "Nickname");
                return m();
            case "update-signature":
                clean(str(q, "Signature"));
                v.signature = str(q, "Signature");
                return m();
            case "update-avatar":
                // Avatar changes follow the same quota rule as names but count separately and give
                // 625.
                quota(v.avatarChanges, 625);
                v.avatarUrl = str(q, "AvatarUrl");
                return m();
            case "update-gender": {
                // Until update-gender first sets it, any value passes; afterwards only the same
                // value passes and another gives 627.
                int g = num(q, "Gender");
                if (v.genderSet && g != v.gender) {
                    throw new Fail(627, "gender cannot be changed");
                }
                v.gender = g;
                v.genderSet = true;
                return m();
            }
            case "update-university":
            case "update-univ-dept-gender":
                // Either call is refused with 616 within 30 days of the last change;
                // update-university keeps the department, update-univ-dept-gender replaces it, and
                // neither reads Gender.
                if (v.univChanged > now() - MONTH) {
                    throw new Fail(616, "university changed within the last 30 days");
                }
                v.university = str(q, "University");
                if (path.equals("update-univ-dept-gender")) {
                    v.department = str(q, "Department");
                }
                v.univChanged = now();
                return m();
            case "update-education-year":
                v.educationYear = str(q, "EducationYear");
                return m();
            case "update-identity-card":
                // No card data is checked: the account is marked 1 at once.
                v.authStatus = 1;
                return m();
            case "update-contacts": {
                // Each number of each contact is normalized by phone() and mapped to the contact's
                // display name; a number already stored gets the new name, and this call only adds
                // or renames entries.
                for (JsonElement e : arr(q, "Contacts")) {
                    JsonObject c = e.getAsJsonObject();
                    for (JsonElement n : arr(c, "PhoneNumbers")) {
                        v.contacts.put(phone(n.getAsString()), str(c, "DisplayName"));
                    }
                }
                // The status id only ties this upload to the caller; stream-ready answers Ready
                // for that user and no other.
                String status = "s" + (++seq);
                contactStatus.put(status, v);
                return m("StatusId", status);
            }
            case "stream-ready":
                return m("Ready", contactStatus.get(str(q, "StatusId")) == v, "CountComplete", true,
                        "NumFriends", friends(v).size());
            case "unlink-all": {
                // The count is taken before clearing, so it reports how many friends were dropped.
                int n = friends(v).size();
                v.contacts.clear();
                v.added.clear();
                return m("UnlinkCount", n);
            }
            case "invite-contact": {
                // Each invitation makes a fresh code, valid from then on, and records it in an SMS
                // to the normalized number.
                String code = code(6);
                invitations.add(code);
                front.recordSms(phone(str(q, "PhoneNumber")), str(q, "DisplayName") + "，你的朋友邀请你加入，邀请码" + code);
                return m();
            }
            case "friends":
                // Friends are named from the caller's address book when their phone is in it, else
                // by their nickname.
                return m("Friends", friends(v).stream().map(u -> m("DisplayName",
                        v.contacts.getOrDefault(u.phone, u.nickname), "PhoneNumber", u.phone,
                        "AvatarUrl", u.avatarUrl, "Voip", u.voip)).collect(Collectors.toList()));
            case "add-contact":
                // byVoip throws 613 for an unknown account, so nothing is stored for it.
                v.added.add(byVoip(str(q, "Voip")).voip);
                return m();
            case "del-contact": {
                User u = byVoip(str(q, "Voip"));
                // Both steps are needed, since friendship holds by address book or by manual add.
                v.added.remove(u.voip);
                v.contacts.remove(u.phone);
                return m();
            }
            case "block-user":
                v.blocked.add(byVoip(str(q, "Voip")).voip);
                return m();
            case "block-and-report-user": {
                User u = byVoip(str(q, "Voip"));
                v.blocked.add(u.voip);
                // Counts toward the reported user's limit at once, but marks no post or comment.
                u.reporters.add(v.id);
                return m();
            }
            case "userinfo-with-voip":
                return m("UserInfo", contactJson(byVoip(str(q, "Voip")), v));
            case "clean-traces":
                // Marks every post and every comment of the caller deleted, including comments on
                // others' posts; nothing is removed from the store.
                for (Post p : posts.values()) {
                    p.deleted |= p.author == v;
                    p.comments.forEach(c -> c.deleted |= c.author == v);
                }
                return m();
            case "stream":
                return feed(q, v);
            case "channel":
                // Per channel: the caller's visible posts in it, whether the caller has read all
                // of them (true when there are none), and the send time of the last in creation
                // order, 0 when none.
                return m("Channels", channels.entrySet().stream().map(e -> {
                    List<Post> l = posts.values().stream().filter(p -> e.getKey().equals(p.channelId)
                            && visible(p, v)).collect(Collectors.toList());
                    return m("ChannelId", e.getKey(), "ChannelSubject", e.getValue()[0],
                            "ChannelPicUrl", e.getValue()[1], "ChannelColor", e.getValue()[2],
                            "AddPostCount", l.size(), "IsRead", l.stream().allMatch(p -> p.readers.containsKey(v.id)),
                            "UpdateTime", l.isEmpty() ? 0 : l.get(l.size() - 1).sent);
                }).collect(Collectors.toList()));
            case "post":
                return post(q, v);
            case "open": {
                Post p = post(str(q, "Id"));
                // A deleted post gives 812 through post(String); the reply carries the comments
                // this caller can see.
                return m("Secret", postJson(p, v, true));
            }
            case "delete": {
                Post p = post(str(q, "Id"));
                // Only the author may delete; the post stays stored, marked deleted.
                if (p.author != v) {
                    throw new Fail(403, "not your post");
                }
                p.deleted = true;
                return m();
            }
            case "dismiss":
                // Hides the post for this user only; the id is not checked.
                v.hidden.add(str(q, "Id"));
                return m();
            case "report-content": {
                Post p = post(str(q, "Id"));
                // A report hides the post for its reporter at once and, after REPORT_LIMIT
                // distinct reporters, for everyone; repeated reports by one user count once.
                v.hidden.add(p.id);
                report(p.reporters, p.author, v);
                p.deleted |= p.reporters.size() >= REPORT_LIMIT;
                return m();
            }
            case "like":
            case "unlike": {
                Post p = post(str(q, "Id"));
                // A second like adds no like and no heart; unliking leaves the notification's
                // count as it was.
                if (path.equals("unlike")) {
                    p.likers.remove(v.id);
                } else if (p.likers.add(v.id)) {
                    notify(p.author, v, p, "Heart", null);
                }
                return m();
            }
            case "subscribe":
            case "unsubscribe": {
                Post p = post(str(q, "Id"));
                if (path.equals("unsubscribe")) {
                    p.subscribers.remove(v.id);
                } else if (p.subscribers.add(v.id)) {
                    notify(p.author, v, p, "Subscribe", null);
                }
                return m();
            }
            case "mark-read":
                for (JsonElement e : arr(q, "Ids")) {
                    Post p = posts.get(e.getAsString());
                    if (p != null) {
                        // Only the first read time is kept; unknown ids are skipped, and deleted
                        // posts are still marked.
                        p.readers.putIfAbsent(v.id, now());
                    }
                }
                return m();
            case "block-author":
                // Blocks the author of the comment found by SecretId and CommentId.
                v.blocked.add(comment(q).author.voip);
                return m();
            case "stream-univ-dept-gender": {
                // Gives the university, department and gender of a live post's author.
                User a = post(str(q, "Id")).author;
                return m("University", a.university, "Department", a.department, "Gender", a.gender);
            }
            case "all-posts": {
                // Page numbers below 1 become 1; the caller's undeleted posts come newest first.
                int page = Math.max(1, num(q, "PageNumber"));
                List<Post> mine = posts.values().stream().filter(p -> p.author == v && !p.deleted)
                        .sorted(Comparator.comparingLong((Post p) -> p.seq).reversed()).collect(Collectors.toList());
                return m("PageNumber", page, "Secrets", page(mine, page, PAGE).stream()
                        .map(p -> postJson(p, v, false)).collect(Collectors.toList()));
            }
            case "comment": {
                // The post must exist and be live (404 or 812); the text must be non-blank and
                // free of forbidden words, and a much-reported author gets 619.
                Post p = post(str(q, "SecretId"));
                String text = str(q, "Message");
                if (text == null || text.trim().isEmpty()) {
                    throw new Fail(400, "empty comment");
                }
                clean(text);
                allowed(v);
                Comment c = new Comment();
                c.id = "cm" + (++seq);
                c.message = text;
                c.author = v;
                c.post = p;
                c.sent = now();
                // Floor counts every comment ever made on the post, deleted ones included: after
                // three comments with the second deleted, the next is floor 4.
                c.floor = p.comments.size() + 1;
                // An unknown or missing ReplyCommentId makes a plain comment; a reply label names
                // the answered author's mask, or the author label when the post's author is
                // answered.
                Comment to = p.comments.stream().filter(o -> o.id.equals(str(q, "ReplyCommentId")))
                        .findFirst().orElse(null);
                if (to != null) {
                    c.replyLabel = "回复" + maskName(p, to.author);
                }
                p.comments.add(c);
                // Notifies the post's author, then each subscriber but the author, then the
                // answered commenter unless that is the author; notify skips the commenter
                // themselves and anyone who blocked them.
                notify(p.author, v, p, "Comment", c);
                for (String s : p.subscribers) {
                    if (users.get(s) != p.author) {
                        notify(users.get(s), v, p, "Comment", c);
                    }
                }
                if (to != null && to.author != p.author) {
                    notify(to.author, v, p, "Comment", c);
                }
                return m("Comment", commentJson(c, v));
            }
            case "delete-comment": {
                Comment c = comment(q);
                // The commenter or the post's author may delete a comment.
                if (c.author != v && c.post.author != v) {
                    throw new Fail(403, "not your comment");
                }
                c.deleted = true;
                return m();
            }
            case "like-comment":
            case "unlike-comment": {
                Comment c = comment(q);
                if (path.equals("unlike-comment")) {
                    c.likers.remove(v.id);
                } else if (c.likers.add(v.id)) {
                    notify(c.author, v, c.post, "CommentHeart", c);
                }
                return m();
            }
            case "report-comment": {
                Comment c = comment(q);
                // A reported comment vanishes for its reporter through live(); at REPORT_LIMIT
                // reporters it is deleted for all.
                report(c.reporters, c.author, v);
                c.deleted |= c.reporters.size() >= REPORT_LIMIT;
                return m();
            }
            case "notifications": {
                int page = Math.max(1, num(q, "PageNumber"));
                // Notifications on deleted posts are left out but kept; the latest-updated come
                // first.
                List<Notif> mine = notifs.stream().filter(n -> n.owner == v && !n.post.deleted)
                        .sorted(Comparator.comparingLong((Notif n) -> n.updated).reversed()).collect(Collectors.toList());
                return m("PageNumber", page, "Notifications", page(mine, page, PAGE).stream()
                        .map(this::notifJson).collect(Collectors.toList()));
            }
            case "mark-notifications-read":
                notifs.stream().filter(n -> n.owner == v).forEach(n -> n.read = true);
                return m();
            case "delete-notification":
                // Deletes only the caller's notification with that id; an unknown id does nothing.
                notifs.removeIf(n -> n.owner == v && n.id.equals(str(q, "NotifyId")));
                return m();
            case "delete-all-notifications":
                notifs.removeIf(n -> n.owner == v);
                return m();
            case "promo": {
                int page = Math.max(1, num(q, "PageNumber"));
                // OrderBy "New" sorts by creation time, anything else by hot(); both descending,
                // ties going to the later-created topic by the number in its id. Ten topics a
                // page.
                Comparator<Topic> order = "New".equals(str(q, "OrderBy"))
                        ? Comparator.comparingLong((Topic t) -> t.created)
                        : Comparator.comparingInt((Topic t) -> hot(t, v));
                List<Topic> l = topics.values().stream().sorted(order.reversed().thenComparing(t -> -seqOf(t.id)))
                        .collect(Collectors.toList());
                return m("PageNumber", page, "Promos", page(l, page, 10).stream().map(t -> topicJson(t, v))
                        .collect(Collectors.toList()));
            }
            case "post-promo": {
                // The app sends a new topic's name between '#'s; topics keep the bare name, unique.
                String text = str(q, "Text") == null ? null : str(q, "Text").replaceAll("^#|#$", "");
                if (text == null || text.trim().isEmpty()) {
                    throw new Fail(400, "empty topic");
                }
                // The name check runs before the forbidden-word and report checks, so "#期末考试周#"
                // strips to a seed topic's name and gets 409 for any author.
                if (topics.values().stream().anyMatch(t -> t.text.equals(text))) {
                    throw new Fail(409, "topic exists");
                }
                clean(text);
                allowed(v);
                // The reply is the topic's own map, not wrapped under a key.
                return topicJson(newTopic(v, text), v);
            }
            case "open-promo": {
                Topic t = topic(str(q, "Id"));
                int page = Math.max(1, num(q, "PageNumber"));
                List<Post> newest = topicPosts(t, v);
                // Page 1: the 4 hot posts, then the newest of the rest; later pages go on with the rest.
                List<Post> hot = newest.stream().sorted(Comparator.comparingInt((Post p) -> p.likers.size()
                        + p.comments.size()).reversed()).limit(4).collect(Collectors.toList());
                newest.removeAll(hot);
                List<Post> shown = page == 1 ? hot : new ArrayList<>();
                // With PAGE 20, page 1 takes the rest's items 0 to 15 after the four hot posts, 20
                // in all; page 2 takes items 16 to 35, page 3 items 36 to 55. On page 1 from would
                // be -4 and is clamped to 0, and both bounds are clamped to the list size.
                int from = Math.max(0, PAGE - 4 + (page - 2) * PAGE), to = PAGE - 4 + (page - 1) * PAGE;
                shown.addAll(newest.subList(Math.min(newest.size(), from), Math.min(newest.size(), to)));
                Map<String, Object> r = topicJson(t, v);
                r.put("ContentId", t.id);
                r.put("PageNumber", page);
                r.put("Secrets", shown.stream().map(p -> postJson(p, v, false)).collect(Collectors.toList()));
                return r;
            }
            case "reload-promo": {
                Topic t = topic(str(q, "ContentId"));
                // Count is the caller's visible posts in the topic; CountDenominator is the number
                // of stored users less one.
                return m("Arguments", m("Count", topicPosts(t, v).size(), "CountDenominator", users.size() - 1,
                        "ContentId", t.id, "Text", t.text, "BackgroundImageUrl", t.image, "Dismissible", true,
                        "Reloadable", true, "Actions", actions(t)));
            }
            case "dismiss-promo":
                // Hidden topics drop out of the feed's promo only; the promo list still shows
                // them.
                v.hiddenPromos.add(str(q, "Id"));
                return m();
            case "group": {
                Topic t = topic(str(q, "GroupId"));
                Conv g = group(t);
                // A member who quit counts as out: WhisperId is empty and IsJoinGroup false.
                boolean in = g.parts.containsKey(v.id) && !g.parts.get(v.id).gone;
                return m("WhisperId", in ? g.id : "", "GroupId", t.id, "Name", t.text, "MemberCount", members(g),
                        "BackgroundUrls", List.of(t.image), "IsJoinGroup", in, "Description", t.text);
            }
            case "join-group": {
                Conv g = group(topic(str(q, "GroupId")));
                Part p = g.parts.get(v.id);
                // The first join gives the user a random mask in the group; rejoining after a quit
                // keeps the earlier mask.
                if (p == null) {
                    part(g, v, true);
                } else {
                    p.gone = false;
                }
                return m("Whisper", whisperJson(g, v));
            }
            case "quit-group": {
                // conv(id, v) gives 404 unless the caller has a part there; quitting keeps the
                // part, marked gone.
                Conv g = conv(str(q, "WhisperId"), v);
                g.parts.get(v.id).gone = true;
                return m();
            }
            case "pull-group-messages": {
                // Anyone may read a topic group's messages, member or not; pages run back from the
                // newest.
                Conv g = group(topic(str(q, "GroupId")));
                int page = Math.max(1, num(q, "PageNumber"));
                return m("PageNumber", page, "Messages", messages(g, v, page));
            }
            case "send-group-whisper": {
                Conv g = group(topic(str(q, "GroupId")));
                // Only active members may send; one who quit gets 403.
                if (!g.parts.containsKey(v.id) || g.parts.get(v.id).gone) {
                    throw new Fail(403, "join the group first");
                }
                return m("MessageId", send(g, v, str(q, "Message"), num(q, "MessageType")).id);
            }
            case "group-message-prompt": {
                Part p = conv(str(q, "WhisperId"), v).parts.get(v.id);
                // Without IsPromptMessage this only reads the setting.
                if (q.has("IsPromptMessage")) {
                    p.prompt = q.get("IsPromptMessage").getAsBoolean();
                }
                return m("IsPromptMessage", p.prompt);
            }
            case "group-user-info": {
                // Gives the profile of the sender behind a group message, found by message id.
                Msg msg = msgs.get(str(q, "MessageId"));
                if (msg == null) {
                    throw new Fail(404, "no such message");
                }
                return m("AliasId", msg.from.alias, "University", msg.from.university, "Gender", msg.from.gender,
                        "Department", msg.from.department);
            }
            case "report-group-user": {
                // Finds the member by alias and counts the caller as a reporter, which feeds
                // allowed().
                User u = users.values().stream().filter(o -> o.alias.equals(str(q, "AliasId"))).findFirst()
                        .orElseThrow(() -> new Fail(404, "no such member"));
                u.reporters.add(v.id);
                return m();
            }
            case "change-name-in-group": {
                Part p = conv(str(q, "WhisperId"), v).parts.get(v.id);
                // Adding 1 to 11 to the current index modulo 12 never lands on it: index 3 gives 4
                // to 14 mod 12, that is 4 to 11, 0, 1 and 2. A name not in the list counts as
                // index 0.
                p.name = MASK_NAMES[(indexOf(MASK_NAMES, p.name) + 1 + random.nextInt(MASK_NAMES.length - 1))
                        % MASK_NAMES.length];
                return m("OwnerName", p.name);
            }
            case "change-avatar-in-group": {
                Part p = conv(str(q, "WhisperId"), v).parts.get(v.id);
                // The same rule for the colour; the avatar follows the new index.
                int i = (indexOf(MASK_COLORS, p.color) + 1 + random.nextInt(MASK_COLORS.length - 1))
                        % MASK_COLORS.length;
                p.color = MASK_COLORS[i];
                p.avatar = maskUrl(i);
                return m("OwnerAvatarUrl", p.avatar);
            }
            case "unique-whisper-id":
                // A fresh random id for the client to use as WhisperId in _send-whisper.
                return m("WhisperId", md5(v.alias + code(16)));
            case "_send-whisper": {
                // An unknown or missing WhisperId starts or finds a conversation; a known one must
                // include the caller, else 403.
                Conv c = convs.get(str(q, "WhisperId"));
                if (c == null) {
                    User to = receiver(str(q, "ReceiverId"));
                    String type = str(q, "WhisperType");
                    // A type other than the five listed becomes Contact when ReceiverId,
                    // normalized as a phone, equals the receiver's stored phone, otherwise
                    // Whisper.
                    if (!List.of("Contact", "Whisper", "Random", "Single", "Feedback").contains(type)) {
                        type = phone(str(q, "ReceiverId")).equals(to.phone) ? "Contact" : "Whisper";
                    }
                    // With an id from the client a new conversation is made under it; only a null
                    // id reuses an existing one.
                    c = conv(v, to, type, str(q, "WhisperId"));
                } else if (!c.parts.containsKey(v.id)) {
                    throw new Fail(403, "not in this whisper");
                }
                // 620 when any other participant has blocked the sender, checked on every message,
                // the first included.
                for (Part p : c.parts.values()) {
                    if (p.user != v && p.user.blocked.contains(v.voip)) {
                        throw new Fail(620, "the receiver blocked you");
                    }
                }
                return m("MessageId", send(c, v, str(q, "Message"), num(q, "MessageType")).id);
            }
            case "_whisper":
                // The caller's active conversations, highest sticky first and, among equal sticky,
                // the most recently updated first.
                return m("Whispers", convs.values().stream().filter(c -> c.parts.containsKey(v.id)
                        && !c.parts.get(v.id).gone).sorted(Comparator.comparingInt((Conv c) -> c.parts.get(v.id).sticky)
                        .thenComparingLong(this::updated).reversed()).map(c -> whisperJson(c, v))
                        .collect(Collectors.toList()));
            case "_pull-whisper":
                return m("Whisper", whisperJson(conv(str(q, "WhisperId"), v), v));
            case "_pull-whisper-messages": {
                // Page 0 or none returns all messages past the caller's clear point; see
                // messages().
                int page = num(q, "PageNumber");
                return m("PageNumber", page, "Messages", messages(conv(str(q, "WhisperId"), v), v, page));
            }
            case "_mark-whisper-read": {
                Conv c = conv(str(q, "WhisperId"), v);
                // Everything sent so far counts as read.
                c.parts.get(v.id).readUpTo = c.msgs.size();
                return m();
            }
            case "_sticky-whisper":
                conv(str(q, "WhisperId"), v).parts.get(v.id).sticky = num(q, "StickyNo");
                return m();
            case "_clear-whisper-messages":
            case "_delete-whisper": {
                Conv c = conv(str(q, "WhisperId"), v);
                Part p = c.parts.get(v.id);
                // Clearing hides all current messages from the caller and marks them read;
                // deleting also hides the conversation until a message is sent again. Other
                // participants keep their messages.
                p.clearedUpTo = p.readUpTo = c.msgs.size();
                p.gone |= path.equals("_delete-whisper");
                return m();
            }
            case "whisper-message-undisturbe": {
                Part p = conv(str(q, "WhisperId"), v).parts.get(v.id);
                // Without IsUndisturbed this only reads the setting.
                if (q.has("IsUndisturbed")) {
                    p.undisturbed = q.get("IsUndisturbed").getAsBoolean();
                }
                return m("IsUndisturbed", p.undisturbed);
            }
            case "random-whisper-restrict": {
                // The window is the same for every user and compared as HH:MM text.
                String[] w = window();
                return m("IsRestrict", restricted(w), "StartTime", w[0], "EndTime", w[1]);
            }
            case "random-whisper": {
                String[] w = window();
                if (restricted(w)) {
                    throw new Fail(618, "摇一摇开启的时间是" + w[0] + "到" + w[1]);
                }
                // Candidates are all other accounts with a password, blocked in neither direction;
                // the team account is excluded outright.
                List<User> others = users.values().stream().filter(u -> u != v && u != team && u.password != null
                        && !v.blocked.contains(u.voip) && !u.blocked.contains(v.voip)).collect(Collectors.toList());
                if (others.isEmpty()) {
                    throw new Fail(618, "暂时没有找到小伙伴，稍后再试");
                }
                // Random conversations are never reused, so each shake starts a new one, the
                // partner's side hidden until a message is sent.
                Conv c = conv(v, others.get(random.nextInt(others.size())), "Random", null);
                return m("Whisper", whisperJson(c, v));
            }
            case "lunjian": {
                // The token is the index of the next debate, five per call: with eight debates the
                // first call gives 0 to 4 and token "5", the second 5 to 7 and a null token. A
                // token that is not a number throws NumberFormatException.
                int from = str(q, "ContinuationToken") == null ? 0 : Integer.parseInt(str(q, "ContinuationToken"));
                int to = Math.min(lunjians.size(), from + 5);
                return m("Lunjians", lunjians.subList(from, to), "ContinuationToken",
                        to < lunjians.size() ? String.valueOf(to) : null);
            }
            case "emotion":
                return m("Emotions", packs.values().stream().map(this::packJson).collect(Collectors.toList()));
            case "open-emotion": {
                // 404 for an unknown pack; the reply adds each emoticon's id and description to
                // the pack's fields.
                Pack p = packs.get(str(q, "EmotionId"));
                if (p == null) {
                    throw new Fail(404, "no such emotion");
                }
                Map<String, Object> r = packJson(p);
                r.put("Emoticons", p.emoticons.stream().map(e -> m("EmoticonId", e[0], "Description", e[1]))
                        .collect(Collectors.toList()));
                return m("Emotion", r);
            }
            default:
                // Unknown paths reach this only with a valid session; without one handle has
                // already thrown 611.
                throw new Fail(404, "no such call: " + path);
        }
    }

    // ---- accounts ----

    private User newUser(String phone, String password) {
        // Takes the next seq as id; the alias is derived from the phone as the app derives it, the
        // VoIP account is 8000 followed by the id (id 7 gives 80007), and the avatar is mask seq
        // mod 12. The phone is not checked for duplicates here; _signup checks it.
        User u = new User();
        u.id = String.valueOf(++seq);
        u.phone = phone;
        u.password = password;
        u.alias = sha1Base64Md5(phone);
        u.voip = "8000" + u.id;
        u.created = now();
        u.nickname = "同学" + u.id;
        u.signature = "";
        u.avatarUrl = maskUrl(seq % MASK_COLORS.length);
        users.put(u.id, u);
        return u;
    }

    private Map<String, Object> userJson(User u) {
        // The VoIP password and sub-account values are MD5 hashes of fixed prefixes and the id, so
        // every call gives the same ones; CreatedTime is sent as text.
        return m("Id", u.id, "SessionId", u.sid, "PhoneNumber", u.phone, "Nickname", u.nickname,
                "AvatarUrl", u.avatarUrl, "VoIPAccount", u.voip, "VoIPPassword", md5("voip" + u.id).substring(0, 8),
                "SubAccountSid", md5("sid" + u.id), "SubAccountToken", md5("token" + u.id), "Gender", u.gender,
                "Signature", u.signature, "University", u.university, "EducationYear", u.educationYear,
                "CreatedTime", String.valueOf(u.created), "AuthStatus", u.authStatus);
    }

    private Map<String, Object> contactJson(User u, User v) {
        // isFriend and isBlock are seen from the viewer v.
        return m("Voip", u.voip, "Gender", u.gender, "Nickname", u.nickname, "University", u.university,
                "isFriend", friends(v).contains(u), "Signature", u.signature, "isBlock", v.blocked.contains(u.voip),
                "AvatarUrl", u.avatarUrl);
    }

    private User byLogin(String login) {
        // Matches the phone exactly as stored; a null login finds nobody.
        if (login == null) {
            return null;
        }
        return users.values().stream().filter(u -> login.equals(u.phone)).findFirst().orElse(null);
    }

    private User byVoip(String voip) {
        // 613 for an unknown VoIP account, so each caller of byVoip fails before changing
        // anything.
        return users.values().stream().filter(u -> u.voip.equals(voip)).findFirst()
                .orElseThrow(() -> new Fail(613, "no such account"));
    }

    private User receiver(String id) {
        // Accepts an alias, VoIP account, user id or phone; the phone is normalized first, so
        // "13800138000" matches a stored "+8613800138000". The first match in creation order wins.
        return users.values().stream().filter(u -> u.alias.equals(id) || u.voip.equals(id) || u.id.equals(id)
                || Objects.equals(u.phone, phone(id))).findFirst().orElseThrow(() -> new Fail(613, "no such account"));
    }

    private List<User> friends(User v) {
        // Everyone but the caller whom the caller has by phone in the address book or has added;
        // friendship is one-way.
        return users.values().stream().filter(u -> u != v && friendOf(v, u)).collect(Collectors.toList());
    }

    private static boolean friendOf(User v, User u) {
        return v.contacts.containsKey(u.phone) || v.added.contains(u.voip);
    }

    private static void checkPassword(String p) {
        // 6 to 20 characters inclusive; null fails.
        if (p == null || p.length() < 6 || p.length() > 20) {
            throw new Fail(400, "password must have 6 to 20 characters");
        }
    }

    private static void quota(List<Long> changes, int status) {
        // Drops change times older than 30 days, then allows the change only if fewer than three
        // remain, and records it: three changes within a week refuse a fourth until the first is
        // 30 days old.
        changes.removeIf(t -> t < now() - MONTH);
        if (changes.size() >= CHANGE_QUOTA) {
            throw new Fail(status, "changed too often in the last 30 days");
        }
        changes.add(now());
    }

    private static void clean(String text) {
        // A null text passes; a word matches anywhere in the text, with no word boundaries.
        for (String w : FORBIDDEN) {
            if (text != null && text.contains(w)) {
                throw new Fail(626, "contains a forbidden word");
            }
        }
    }

    private static void allowed(User v) {
        // Counts distinct users who reported this one through posts, comments, the user or group
        // messages.
        if (v.reporters.size() >= REPORT_LIMIT) {
            throw new Fail(619, "reported too often");
        }
    }

    private static void report(Set<String> reporters, User author, User v) {
        // The author's count rises only on this user's first report of the item; reports of
        // several items by one user still count once, as reporters is a set.
        if (reporters.add(v.id)) {
            author.reporters.add(v.id);
        }
    }

    /** Normalizes a phone number as LoginController does: digits and '+', "+86" before 11 digits. */
    private static String phone(String raw) {
        // "138-0013-8000" becomes "13800138000" and then "+8613800138000"; an already prefixed
        // "+8613800138000" stays as is, and null gives an empty string.
        if (raw == null) {
            return "";
        }
        String p = raw.replaceAll("[^0-9+]", "");
        return p.matches("1[0-9]{10}") ? "+86" + p : p;
    }

    // ---- posts ----

    private Object post(JsonObject q, User v) {
        // A post needs 1 to 140 characters, not blank, free of forbidden words, and an author
        // under the report limit.
        String text = str(q, "Message");
        if (text == null || text.trim().isEmpty() || text.length() > 140) {
            throw new Fail(400, "a post has 1 to 140 characters");
        }
        clean(text);
        allowed(v);
        Post p = new Post();
        p.seq = ++seq;
        p.id = "p" + p.seq;
        p.message = text;
        p.author = v;
        p.sent = now();
        p.bright = flag(q, "IsBright");
        p.clientId = str(q, "ClientId");
        p.channelId = str(q, "ChannelId");
        p.promoId = str(q, "PromoId");
        // A given topic id must exist, else 404; an empty id means no topic.
        if (p.promoId != null && !p.promoId.isEmpty()) {
            topic(p.promoId);
        }
        // A CDN URL from the client wins; otherwise Base64 ImageData, decoded leniently about line
        // breaks, is stored as post/<id>.jpg.
        p.image = str(q, "ClientImageCdnUrl");
        if (p.image == null && str(q, "ImageData") != null) {
            front.putObject("post/" + p.id + ".jpg", Base64.getMimeDecoder().decode(str(q, "ImageData")));
            p.image = front.objectStore() + "/post/" + p.id + ".jpg";
        }
        posts.put(p.id, p);
        // Counts all the author's posts, deleted included: the fifth asks for a rating, and the
        // first asks to invite friends when the author has none.
        long count = posts.values().stream().filter(o -> o.author == v).count();
        return m("Secret", postJson(p, v, false), "ChannelId", p.channelId, "ShouldRateApp", count == 5,
                "RateAppCopy", count == 5 ? m("Title", "喜欢我们吗", "Message", "给个好评吧", "ButtonYes", "好的",
                        "ButtonLater", "以后再说", "ButtonNever", "不了") : null,
                "ShouldInviteFriends", count == 1 && friends(v).isEmpty());
    }

    private Post post(String id) {
        // 404 for an unknown id, 812 for a deleted post; calls that take a post id use this,
        // except mark-read and dismiss.
        Post p = posts.get(id);
        if (p == null) {
            throw new Fail(404, "no such post");
        }
        if (p.deleted) {
            throw new Fail(812, "post deleted");
        }
        return p;
    }

    private Comment comment(JsonObject q) {
        // The post must be live and the comment undeleted, else 812 or 404.
        return post(str(q, "SecretId")).comments.stream().filter(c -> !c.deleted && c.id.equals(str(q, "CommentId")))
                .findFirst().orElseThrow(() -> new Fail(404, "no such comment"));
    }

    /**
     * The viewer sees a post unless it is deleted, dismissed or reported by the viewer, or by an
     * author the viewer blocked.
     */
    private static boolean visible(Post p, User v) {
        return !p.deleted && !v.hidden.contains(p.id) && !v.blocked.contains(p.author.voip);
    }

    private Map<String, Object> feed(JsonObject q, User v) {
        // String.valueOf turns a missing Type into "null", which, like any other unknown type,
        // shows every post.
        String type = String.valueOf(str(q, "Type"));
        String token = str(q, "ContinuationToken");
        // The token is the seq of the last post on the previous page; the next page takes posts
        // with smaller seq.
        long before = token == null || token.isEmpty() ? Long.MAX_VALUE : Long.parseLong(token);
        List<Post> l = posts.values().stream().filter(p -> p.seq < before && visible(p, v)).filter(p -> {
            switch (type) {
                case "Friend":
                    // Friend shows the caller's own posts and friends' posts; All shows the same
                    // university, or posts where either side has none.
                    return p.author == v || friendOf(v, p.author);
                case "All":
                    return v.university == null || p.author.university == null
                            || v.university.equals(p.author.university);
                default:
                    return true;
            }
        }).sorted(Comparator.comparingLong((Post p) -> p.seq).reversed()).collect(Collectors.toList());
        List<Post> page = l.subList(0, Math.min(PAGE, l.size()));
        Map<String, Object> r = m("Secrets", page.stream().map(p -> postJson(p, v, false)).collect(Collectors.toList()),
                "ContinuationToken", l.size() > PAGE ? String.valueOf(page.get(PAGE - 1).seq) : null);
        List<Object> promos = new ArrayList<>();
        // Only the first page carries a promo: the hottest topic the caller has not dismissed, the
        // later-created one on equal heat, placed at position 2.
        if (before == Long.MAX_VALUE) {
            topics.values().stream().filter(t -> !v.hiddenPromos.contains(t.id))
                    .max(Comparator.comparingInt((Topic t) -> hot(t, v)).thenComparingInt(t -> seqOf(t.id)))
                    .ifPresent(t -> {
                        Map<String, Object> promo = topicJson(t, v);
                        promo.put("ContentId", t.id);
                        promo.put("Position", 2);
                        // The colour is picked by the topic's number modulo 12, so t5 gets
                        // MASK_COLORS[5].
                        promo.put("BackgroundColor", MASK_COLORS[seqOf(t.id) % MASK_COLORS.length]);
                        promo.put("TextColor", "#FFFFFF");
                        promos.add(promo);
                    });
        }
        r.put("Promos", promos);
        return r;
    }

    private Map<String, Object> postJson(Post p, User v, boolean withComments) {
        String image = p.image == null ? "" : p.image;
        // The author's mask on this post; the name is taken modulo the names and the URL modulo
        // the colours, both 12 long.
        int mask = mask(p, p.author);
        // CommentCount and Comments cover only what this viewer may see; FromLabel and
        // DeliveredLabel carry the same relation label; ReadTime is 0 when unread.
        Map<String, Object> m = m("Id", p.id, "Message", p.message, "SentTime", p.sent, "ClientId", p.clientId,
                "HasImage", p.image != null, "IsBright", p.bright, "CdnImageUrl", image, "ImageUrls", m("default", image),
                "LikeCount", p.likers.size(), "CommentCount", live(p, v).size(), "IsLiked", p.likers.contains(v.id),
                "IsSubscribed", p.subscribers.contains(v.id), "IsOwner", p.author == v,
                "CanComment", true, "CanWhisper", p.author != v, "AliasId", p.author.alias,
                "AvatarName", MASK_NAMES[mask % MASK_NAMES.length], "AvatarUrl", maskUrl(mask),
                "FromLabel", label(p.author, v), "DeliveredLabel", label(p.author, v),
                "ReadTime", p.readers.getOrDefault(v.id, 0L));
        if (withComments) {
            m.put("Comments", live(p, v).stream().map(c -> commentJson(c, v)).collect(Collectors.toList()));
        }
        return m;
    }

    private List<Comment> live(Post p, User v) {
        // Drops deleted comments, comments the viewer reported and comments by authors the viewer
        // blocked.
        return p.comments.stream().filter(c -> !c.deleted && !c.reporters.contains(v.id)
                && !v.blocked.contains(c.author.voip)).collect(Collectors.toList());
    }

    private Map<String, Object> commentJson(Comment c, User v) {
        int mask = mask(c.post, c.author);
        // The mask colour's "#RRGGBB" is split into decimal channels: "#F29C9F" gives 242, 156 and
        // 159.
        String color = MASK_COLORS[mask % MASK_COLORS.length];
        return m("CommentId", c.id, "SecretId", c.post.id, "ClientId", c.id, "Message", c.message,
                "FloorNumber", c.floor, "ReplyLabel", c.replyLabel, "SentTime", c.sent, "IsOwner", c.author == v,
                "IsAuthor", c.author == c.post.author, "IsLiked", c.likers.contains(v.id), "LikeCount", c.likers.size(),
                "AliasId", c.author.alias, "AvatarName", maskName(c.post, c.author), "AvatarSymbolUrl", maskUrl(mask),
                "AvatarColorR", Integer.parseInt(color.substring(1, 3), 16),
                "AvatarColorG", Integer.parseInt(color.substring(3, 5), 16),
                "AvatarColorB", Integer.parseInt(color.substring(5, 7), 16), "DeliveredLabel", label(c.author, v));
    }

    /** Each user keeps one anonymous mask per post, handed out in order of first appearance. */
    private static int mask(Post p, User u) {
        // computeIfAbsent runs the lambda before storing, so size() counts earlier wearers: on a
        // post with seq 7 the author, asked first when the post is created, gets 7, the next
        // commenter 8, and after 12 wearers indices repeat.
        return p.masks.computeIfAbsent(u.id, k -> (int) (p.seq + p.masks.size()) % MASK_NAMES.length);
    }

    private static String maskName(Post p, User u) {
        // The post's author shows under the author label on that post; everyone else under the
        // name of their mask.
        return u == p.author ? "楼主" : MASK_NAMES[mask(p, u)];
    }

    private String maskUrl(long i) {
        // URL of mask image i mod 12 under the object store.
        return front.objectStore() + "/mask/" + (i % MASK_COLORS.length) + ".png";
    }

    private static String label(User author, User v) {
        // Empty for the viewer's own items, the friend label for friends, the same-school label
        // for a shared university, else empty.
        return author == v ? "" : friendOf(v, author) ? "朋友" : author.university != null
                && author.university.equals(v.university) ? "同校" : "";
    }

    // ---- notifications ----

    private void notify(User owner, User actor, Post p, String type, Comment c) {
        // No notification for one's own actions or from someone the owner blocked.
        if (owner == actor || owner.blocked.contains(actor.voip)) {
            return;
        }
        // Repeated actions of one type on one post fold into one entry: two users liking a post
        // leave one Heart notification with hearts 2.
        Notif n = notifs.stream().filter(o -> o.owner == owner && o.post == p && o.type.equals(type)).findFirst()
                .orElse(null);
        if (n == null) {
            n = new Notif();
            n.id = "n" + (++seq);
            n.owner = owner;
            n.post = p;
            n.type = type;
            notifs.add(n);
        }
        switch (type) {
            case "Heart": n.hearts++; break;
            case "Comment": n.comments++; break;
            case "CommentHeart": n.commentHearts++; break;
            // Any other type, Subscribe in practice, counts as a subscription.
            default: n.subscribes++;
        }
        // Each update replaces last, null for hearts and subscriptions, and marks the entry unread
        // again.
        n.last = c;
        n.updated = now();
        n.read = false;
    }

    private Map<String, Object> notifJson(Notif n) {
        // The post is shown as the owner sees it, with only the latest comment, if any, attached.
        Map<String, Object> post = postJson(n.post, n.owner, false);
        if (n.last != null) {
            post.put("Comments", List.of(commentJson(n.last, n.owner)));
        }
        return m("NotifyId", n.id, "Secret", post, "IsRead", n.read, "NumHearts", n.hearts, "NumComments", n.comments,
                "NumCommentHearts", n.commentHearts, "NumSubscribes", n.subscribes, "UpdateTime", n.updated,
                "Type", n.type);
    }

    // ---- topics and groups ----

    private Topic newTopic(User creator, String text) {
        // Takes the next seq for its id, "t" plus the number, and a square image coloured by that
        // number mod 12, stored as topic/<id>.png. Names are not checked here; post-promo checks
        // them.
        Topic t = new Topic();
        t.id = "t" + (++seq);
        t.text = text;
        t.creator = creator;
        t.created = now();
        front.putObject("topic/" + t.id + ".png", Art.png(MASK_COLORS[(int) (seq % MASK_COLORS.length)], false));
        t.image = front.objectStore() + "/topic/" + t.id + ".png";
        topics.put(t.id, t);
        return t;
    }

    private Topic topic(String id) {
        Topic t = topics.get(id);
        if (t == null) {
            throw new Fail(404, "no such topic");
        }
        return t;
    }

    private List<Post> topicPosts(Topic t, User v) {
        // The viewer's visible posts tagged with this topic, newest first.
        return posts.values().stream().filter(p -> t.id.equals(p.promoId) && visible(p, v))
                .sorted(Comparator.comparingLong((Post p) -> p.seq).reversed()).collect(Collectors.toList());
    }

    private int hot(Topic t, User v) {
        // Heat sums 1 plus likes plus comments over visible posts: one post with 3 likes and 1
        // comment and one bare post give 5 + 1 = 6.
        return topicPosts(t, v).stream().mapToInt(p -> 1 + p.likers.size() + p.comments.size()).sum();
    }

    private Map<String, Object> topicJson(Topic t, User v) {
        // NewPostCount counts visible posts from the last 24 hours.
        return m("Id", t.id, "Type", "action", "Text", t.text, "BackgroundImageUrl", t.image,
                "HotCount", hot(t, v), "NewPostCount", topicPosts(t, v).stream().filter(p -> p.sent > now() - 86400).count(),
                "CreatedTime", t.created, "Actions", actions(t));
    }

    private static List<Object> actions(Topic t) {
        // Two buttons: compose with "#name# " prefilled, and dismiss.
        return List.of(m("ButtonAction", "begin-compose", "ButtonText", "参与话题", "ComposeTextPrefix",
                "#" + t.text + "# ", "ActionId", "compose-" + t.id), m("ButtonAction", "dismiss", "ButtonText", "不感兴趣",
                "DismissAfterAction", true, "ActionId", "dismiss-" + t.id));
    }

    private Conv group(Topic t) {
        // Made on first use with id "g" plus the topic id, gt5 for t5, and put among the
        // conversations so whisper calls find it.
        if (t.group == null) {
            t.group = new Conv();
            t.group.id = "g" + t.id;
            t.group.type = "Promo";
            t.group.topic = t;
            t.group.created = now();
            convs.put(t.group.id, t.group);
        }
        return t.group;
    }

    private static long members(Conv g) {
        // Members that have not quit.
        return g.parts.values().stream().filter(p -> !p.gone).count();
    }

    // ---- whispers ----

    private Conv conv(String id, User v) {
        // 404 when the id is unknown or the user never had a part; a part marked gone still
        // passes.
        Conv c = convs.get(id);
        if (c == null || !c.parts.containsKey(v.id)) {
            throw new Fail(404, "no such whisper");
        }
        return c;
    }

    /** The conversation of two users of a type, made on first use; id may be the client's. */
    private Conv conv(User a, User b, String type, String id) {
        // With no client id, returns the existing two-person conversation of this type between the
        // two, whoever started it; Random always gets a new one.
        for (Conv c : convs.values()) {
            if (id == null && c.type.equals(type) && !type.equals("Random") && c.parts.size() == 2
                    && c.parts.containsKey(a.id) && c.parts.containsKey(b.id)) {
                return c;
            }
        }
        Conv c = new Conv();
        // A generated id is the MD5 of type, both aliases and random text.
        c.id = id != null ? id : md5(type + a.alias + b.alias + code(8));
        c.type = type;
        c.created = now();
        // Both sides wear masks except in Contact conversations, which show nicknames and avatars.
        // The receiver's side starts gone, so the conversation shows in their list only after the
        // first message.
        part(c, a, !type.equals("Contact"));
        part(c, b, !type.equals("Contact")).gone = true;
        convs.put(c.id, c);
        return c;
    }

    private Part part(Conv c, User u, boolean masked) {
        Part p = new Part();
        p.user = u;
        // One random index picks name, avatar and colour together, so they match; the team account
        // always shows its nickname.
        int i = random.nextInt(MASK_COLORS.length);
        p.name = masked ? MASK_NAMES[i] : u.nickname;
        p.avatar = masked ? maskUrl(i) : u.avatarUrl;
        p.color = MASK_COLORS[i];
        if (u == team) {
            p.name = team.nickname;
        }
        c.parts.put(u.id, p);
        return p;
    }

    private Msg send(Conv c, User from, String content, int type) {
        // The sender must be under the report limit; only type 0 is checked for forbidden words,
        // and a null content is stored as empty.
        allowed(from);
        if (type == 0) {
            clean(content);
        }
        Msg msg = new Msg();
        msg.id = "m" + (++seq);
        msg.content = content == null ? "" : content;
        msg.type = type;
        msg.sent = now();
        msg.from = from;
        msg.conv = c;
        c.msgs.add(msg);
        msgs.put(msg.id, msg);
        // Sending marks everything read for the sender and brings the conversation back for every
        // participant, except in topic groups, where only the sender is restored.
        for (Part p : c.parts.values()) {
            if (p.user == from) {
                p.readUpTo = c.msgs.size();
                p.gone = false;
            } else if (!c.type.equals("Promo")) {
                p.gone = false;
            }
        }
        return msg;
    }

    private long updated(Conv c) {
        // Time of the last message, or of creation when there is none.
        return c.msgs.isEmpty() ? c.created : c.msgs.get(c.msgs.size() - 1).sent;
    }

    private List<Object> messages(Conv c, User v, int page) {
        Part me = c.parts.get(v.id);
        // Messages the viewer cleared are skipped; a viewer with no part sees them all.
        List<Msg> l = c.msgs.subList(me == null ? 0 : me.clearedUpTo, c.msgs.size());
        if (page > 0) {
            // Pages run back from the newest, PAGE each: of 45 messages, page 1 is 25 to 44, page
            // 2 is 5 to 24, page 3 is 0 to 4 and page 4 is empty; a page of 0 or less returns them
            // all.
            int end = Math.max(0, l.size() - (page - 1) * PAGE);
            l = l.subList(Math.max(0, end - PAGE), end);
        }
        return l.stream().map(msg -> msgJson(msg, v)).collect(Collectors.toList());
    }

    private Map<String, Object> msgJson(Msg msg, User v) {
        // The sender's name and avatar as worn in this conversation, null if the sender has no
        // part.
        Part p = msg.conv.parts.get(msg.from.id);
        return m("MessageId", msg.id, "Content", msg.content, "IsOwner", msg.from == v, "SentTime", msg.sent,
                "Type", msg.type, "AvatarUrl", p == null ? null : p.avatar, "AvatarName", p == null ? null : p.name);
    }

    private Map<String, Object> whisperJson(Conv c, User v) {
        Part me = c.parts.get(v.id);
        // The other side is the first participant who is not the viewer, or the viewer when alone
        // in the conversation.
        Part other = c.parts.values().stream().filter(p -> p.user != v).findFirst().orElse(me);
        List<Msg> seen = c.msgs.subList(me.clearedUpTo, c.msgs.size());
        // Unread counts others' messages past both the read point and the clear point; IsRead is
        // true when there are none.
        int unread = (int) c.msgs.subList(Math.max(me.readUpTo, me.clearedUpTo), c.msgs.size()).stream()
                .filter(msg -> msg.from != v).count();
        Map<String, Object> m = m("WhisperId", c.id, "Type", c.type, "LastMessage",
                seen.isEmpty() ? m("Content", "") : msgJson(seen.get(seen.size() - 1), v),
                "NewMessageCount", unread, "IsRead", unread == 0, "UpdateTime", updated(c), "StickyNo", me.sticky,
                "OwnerName", me.name, "OwnerAvatarUrl", me.avatar, "IsShowText", true);
        // Groups show under the topic's name and image; two-party conversations under the other
        // side's mask, or, for Contact, the name in the viewer's address book when the phone is
        // there.
        if (c.type.equals("Promo")) {
            Topic t = c.topic;
            m.put("ReceiverName", t.text);
            m.put("ReceiverAvatarUrl", t.image);
            m.put("Group", m("GroupId", t.id, "Name", t.text, "Description", t.text, "BackgroundUrls", List.of(t.image),
                    "MemberCount", members(c)));
        } else {
            m.put("SenderAliasId", other.user.alias);
            m.put("ReceiverName", c.type.equals("Contact") ? v.contacts.getOrDefault(other.user.phone, other.name)
                    : other.name);
            m.put("ReceiverAvatarUrl", other.avatar);
            m.put("BackgroundColor", other.color);
        }
        return m;
    }

    /** Random chat's hours; the system property lanmebex.stub.random-window=HH:MM-HH:MM sets them. */
    private static String[] window() {
        // The default 00:00-24:00 never restricts, as no time of day is before 00:00 or at or
        // after 24:00.
        return System.getProperty("lanmebex.stub.random-window", "00:00-24:00").split("-");
    }

    /** The system property lanmebex.stub.invitation=true makes sign-up ask for an invitation code. */
    private static boolean invitationRequired() {
        return Boolean.getBoolean("lanmebex.stub.invitation");
    }

    private static boolean restricted(String[] w) {
        // Local time as HH:MM, compared as text. A window whose start is not after its end, as
        // 08:00-22:00, allows start up to but not including end; one that wraps midnight, as
        // 22:00-06:00, allows from 22:00 on or before 06:00.
        String now = LocalTime.now().toString().substring(0, 5);
        return w[0].compareTo(w[1]) <= 0
                ? now.compareTo(w[0]) < 0 || now.compareTo(w[1]) >= 0
                : now.compareTo(w[0]) < 0 && now.compareTo(w[1]) >= 0;
    }

    private Map<String, Object> packJson(Pack p) {
        // URLs of the pack's stored icon and background; every pack is free.
        String base = front.objectStore() + "/emotion/" + p.id;
        return m("EmotionId", p.id, "Name", p.name, "IconUrl", base + "/icon.png", "BackgroundUrl",
                base + "/background.png", "IsFree", true, "DownloadCount", p.downloads, "Description", p.description);
    }

    // ---- helpers ----

    static Map<String, Object> m(Object... kv) {
        // Builds an ordered map from alternating keys and values, so JSON keys keep their order;
        // keys must be Strings, and an odd argument count throws.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static <T> List<T> page(List<T> l, int page, int size) {
        // Pages are 1-based; a page past the end gives an empty list, and the copy detaches it
        // from the source list.
        int from = Math.min(l.size(), (page - 1) * size);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    private static String str(JsonObject o, String k) {
        // Missing or JSON null gives null; a number comes back as its text.
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        // Missing or null gives 0, which the paged calls turn into page 1.
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static boolean flag(JsonObject o, String k) {
        JsonElement e = o.get(k);
        // Missing or null gives false.
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static Collection<JsonElement> arr(JsonObject o, String k) {
        List<JsonElement> l = new ArrayList<>();
        JsonElement e = o.get(k);
        // Anything but an array gives an empty list, so a missing Contacts or Ids field does
        // nothing.
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) {
                l.add(x);
            }
        }
        return l;
    }

    private static int indexOf(String[] a, String s) {
        // Values not in the array map to 0.
        return Math.max(0, List.of(a).indexOf(s));
    }

    private static int seqOf(String id) {
        // Drops a one-letter prefix: t12 gives 12.
        return Integer.parseInt(id.substring(1));
    }

    private static long now() {
        // Seconds since the epoch; every stored and sent time uses this unit.
        return System.currentTimeMillis() / 1000;
    }

    private String code(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // n characters from 36 lowercase letters and digits, drawn from SecureRandom.
            b.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(36)));
        }
        return b.toString();
    }

    static String md5(String s) {
        // 32 lowercase hex digits.
        return hex(digest("MD5", s.getBytes(StandardCharsets.UTF_8)));
    }

    /** The alias the app derives from a phone (Util.sha1HashBase64MD5). */
    static String sha1Base64Md5(String s) {
        return md5(Base64.getEncoder().encodeToString(digest("SHA-1", s.getBytes(StandardCharsets.UTF_8))));
    }

    private static byte[] digest(String alg, byte[] data) {
        try {
            // Every Java platform must provide MD5 and SHA-1, so the catch does not run for them.
            return MessageDigest.getInstance(alg).digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            // %02x prints a negative byte as its unsigned value, -1 as ff, so each byte gives
            // exactly two digits.
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
