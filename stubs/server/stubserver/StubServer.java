// Stand-in for the app's server (not to be had here): every route the app calls, with its state in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The app's server: state seeded from the resource stubs/seed.json and kept as Gson trees, routed
 * on the request path whatever the host. Replies are {code, msg, data}; code 200 is success, any
 * other code comes with the reason in msg (and in data, which the two answer-sheet POSTs show).
 * Files (seeded PNGs made at start, uploads, the update package) are served under {@link #FILES}.
 * The "token" header (or the attestation's token field) names the account where one is needed.
 */
public final class StubServer {
    public static final String FILES = "http://base.nginx.example/files/";
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final String[] ATTESTATION = {"attestationImage", "staffPic", "staffIdCardFront", "staffIdCardNegative"};
    private static final String PRIVACY = "<html><head><meta charset=\"utf-8\"><title>隐私政策</title></head><body>"
            + "<h3>隐私政策</h3><p>我们只为培训、练习与考试收集您的身份证号、姓名、照片和学习记录，"
            + "不向第三方提供。</p></body></html>";
    private static HttpServer server;
    private static JsonObject state;
    private static final Map<String, byte[]> files = new HashMap<>();
    private static int nextId;
    private static final List<String> requests = new ArrayList<>();
    private static volatile boolean offline;

    private StubServer() {
    }

    /** Starts the server and its proxy once, and points the JVM's HTTP(S) traffic at them. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            reset();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StubServer::exchange);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            new StubProxy(server.getAddress().getPort());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reloads the seed: accounts, courses, practices, exams, photos, records; drops tokens and uploads. */
    public static synchronized void reset() {
        InputStream in = StubServer.class.getResourceAsStream("/stubs/seed.json");
        state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        state.add("tokens", new JsonObject());
        state.add("pending", new JsonObject());
        state.add("examPhotos", new JsonArray());
        files.clear();
        requests.clear();
        offline = false;
        nextId = 1000;
        for (JsonElement name : state.getAsJsonArray("files")) {
            files.put(name.getAsString(), name.getAsString().endsWith(".png") ? png(name.getAsString().hashCode())
                    : ("stand-in package " + name.getAsString()).getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, JsonElement> bank : state.getAsJsonObject("banks").entrySet()) {
            for (JsonElement group : bank.getValue().getAsJsonArray()) {
                for (JsonElement q : group.getAsJsonObject().getAsJsonArray("subject")) {
                    JsonObject subject = q.getAsJsonObject();
                    JsonArray answers = new JsonArray();
                    JsonArray options = subject.remove("options").getAsJsonArray();
                    String right = subject.remove("right").getAsString();
                    for (int i = 0; i < options.size(); i++) {
                        String no = String.valueOf((char) ('A' + i));
                        JsonObject a = new JsonObject();
                        a.addProperty("answerId", str(subject, "subjectId") + no);
                        a.addProperty("answerNo", no);
                        a.addProperty("content", options.get(i).getAsString());
                        a.addProperty("answerSign", right.contains(no));
                        answers.add(a);
                    }
                    subject.addProperty("subjectBankId", bank.getKey());
                    subject.add("answers", answers);
                }
            }
        }
        for (String kind : new String[]{"practices", "exams"}) {
            for (JsonElement e : state.getAsJsonArray(kind)) {
                JsonObject item = e.getAsJsonObject();
                int count = 0;
                double total = 0;
                for (JsonElement group : bank(item)) {
                    for (JsonElement q : group.getAsJsonObject().getAsJsonArray("subject")) {
                        count++;
                        total += Double.parseDouble(str(q.getAsJsonObject(), "score"));
                    }
                }
                item.addProperty("totalSubjectNum", String.valueOf(count));
                item.addProperty("totalScore", number(total));
            }
        }
    }

    /** The live state (seed plus changes): staff (with password), courses, photos, records, tokens, lastSheet... */
    public static synchronized JsonObject state() {
        return state;
    }

    /** The target of each request since the reset: path and query, or the whole URL of one sent in clear text. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** While on, each request's connection is closed unanswered, as when the network is down. */
    public static void offline(boolean on) {
        offline = on;
    }

    /** A served file by its URL or name, or null. */
    public static synchronized byte[] file(String urlOrName) {
        return files.get(urlOrName.substring(urlOrName.lastIndexOf('/') + 1));
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            synchronized (StubServer.class) {
                requests.add(ex.getRequestURI().toString());
            }
            if (offline) {
                return;
            }
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                byte[] f = file(path);
                String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                        : "application/octet-stream";
                send(ex, f == null ? 404 : 200, type, f == null ? new byte[0] : f);
                return;
            }
            if (path.equals("/ejt/privacy_agreements.html")) {
                send(ex, 200, "text/html;charset=utf-8", PRIVACY.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), p);
            } else if (type.contains("multipart/form-data")) {
                Matcher m = BOUNDARY.matcher(type);
                if (m.find()) {
                    multipart(body, m.group(1), p, parts);
                }
            }
            String token = ex.getRequestHeaders().getFirst("token");
            JsonObject reply;
            String text;
            synchronized (StubServer.class) {
                try {
                    reply = route(path, p, parts, body, token == null || token.isEmpty() ? p.get("token") : token);
                } catch (Fail f) {
                    reply = reply(f.code, f.getMessage(), f.getMessage());
                }
                text = reply.toString();
            }
            send(ex, reply.get("code").getAsInt() == 404 ? 404 : 200, "application/json;charset=utf-8",
                    text.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JsonObject route(String path, Map<String, String> p, Map<String, byte[]> parts, byte[] body,
                                    String token) {
        switch (path) {
            case "/v1/staff/v1/login":
                return login(p);
            case "/v1/staff/v1/logout":
                account(token);
                state.getAsJsonObject("tokens").remove(token);
                return ok(new JsonObject());
            case "/v1/staff/v1/updatePassword":
            case "/user/profile":
                return password(account(token), p);
            case "/v1/staff/v1/attestation":
                return attestation(account(token), parts);
            case "/v1/common/v1/getAppVersion":
                return ok(state.get("version"));
            case "/v1/course/v1/courseList":
            case "/v1/train/v1/getTrainList":
                return page(without(state.getAsJsonArray("courses"), "chapter"), p);
            case "/v1/course/v1/chapterList": {
                JsonObject course = course(p);
                JsonObject data = new JsonObject();
                data.add("picUrl", course.get("picUrl"));
                data.add("chapter", course.get("chapter"));
                return ok(data);
            }
            case "/v1/course/v1/isNeedPhoto": {
                JsonObject data = new JsonObject();
                data.addProperty("isNeed", !chapter(p).get("overStatus").getAsBoolean());
                return ok(data);
            }
            case "/v1/course/v1/getPic":
                return photoList(p, token);
            case "/v1/course/v1/saveProcess":
                return saveProcess(p);
            case "/v1/course/v1/uploadPic":
                return uploadPic(p, parts);
            case "/v1/course/v1/confirmPhoto":
                return confirmPhoto(p);
            case "/v1/train/v1/getTrainPic":
                return page(photos(need(p, "baseSignUpId"), null), p);
            case "/v1/practice/v1/getPracticeList":
                return page(without(state.getAsJsonArray("practices"), "bank"), p);
            case "/v1/exam/v1/getExamList":
                return page(without(state.getAsJsonArray("exams"), "bank"), p);
            case "/v1/practice/v1/getPracticeDetails":
                return details("practices", p, "练习不存在");
            case "/v1/exam/v1/getExamDetails":
                return details("exams", p, "考试不存在");
            case "/v1/practice/v1/savePracticeRecord":
                return saveRecord("practices", "practiceRecords", account(token), body);
            case "/v1/exam/v1/saveExamRecord":
                return saveRecord("exams", "examRecords", account(token), body);
            case "/v1/exam/v1/saveExamPic":
                return saveExamPic(p);
            case "/v1/practice/v1/getPracticeRecord":
                return page(state.getAsJsonArray("practiceRecords"), p);
            case "/v1/exam/v1/getExamRecord":
                return page(state.getAsJsonArray("examRecords"), p);
            default:
                return reply(404, "接口不存在", null);
        }
    }

    private static JsonObject login(Map<String, String> p) {
        JsonObject staff = find(state.getAsJsonArray("staff"), "staffIdCard", need(p, "phone"));
        if (staff == null || !str(staff, "password").equals(need(p, "password"))) {
            throw new Fail(500, "账号或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        state.getAsJsonObject("tokens").addProperty(token, str(staff, "staffIdCard"));
        JsonObject result = staff.deepCopy();
        result.remove("password");
        result.remove("attestation");
        result.addProperty("token", token);
        return ok(result);
    }

    private static JsonObject password(JsonObject staff, Map<String, String> p) {
        if (!str(staff, "password").equals(p.get("oldPassword"))) {
            throw new Fail(500, "原密码错误");
        }
        staff.addProperty("password", need(p, "newPassword"));
        return ok(new JsonObject());
    }

    private static JsonObject attestation(JsonObject staff, Map<String, byte[]> parts) {
        JsonObject urls = new JsonObject();
        for (String name : ATTESTATION) {
            if (!parts.containsKey(name)) {
                throw new Fail(500, "请上传完整的认证照片");
            }
        }
        for (String name : ATTESTATION) {
            urls.addProperty(name, store(parts.get(name)));
        }
        staff.add("attestation", urls);
        staff.add("staffPic", urls.get("staffPic"));
        staff.addProperty("attestationType", true);
        JsonObject data = new JsonObject();
        data.add("staffPic", urls.get("staffPic"));
        return ok(data);
    }

    private static JsonObject photoList(Map<String, String> p, String token) {
        JsonObject chapter = chapter(p);
        JsonArray list = new JsonArray();
        for (JsonElement e : photos(p.get("baseSignUpId"), str(chapter, "chapterId"))) {
            JsonObject photo = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("picId", photo.get("picId"));
            item.add("picUrl", photo.get("picUrl"));
            item.addProperty("titlename", "第" + (list.size() + 1) + "张");
            item.add("isPass", photo.get("isPass"));
            list.add(item);
        }
        JsonObject staff = token == null ? null : staffByToken(token);
        JsonObject data = new JsonObject();
        data.add("staffPic", (staff != null ? staff : state.getAsJsonArray("staff").get(0).getAsJsonObject())
                .get("staffPic"));
        data.add("resultList", list);
        return ok(data);
    }

    private static JsonObject saveProcess(Map<String, String> p) {
        JsonObject chapter = chapter(p);
        String process = need(p, "process");
        try {
            Double.parseDouble(process);
        } catch (NumberFormatException e) {
            throw new Fail(400, "进度格式错误");
        }
        chapter.addProperty("process", process);
        return ok(new JsonObject());
    }

    /** type "0": a new photo of the chapter; type "1": a retake of picId. Passes when it is a PNG or JPEG. */
    private static JsonObject uploadPic(Map<String, String> p, Map<String, byte[]> parts) {
        JsonObject chapter = chapter(p);
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) {
            throw new Fail(500, "请上传图片");
        }
        boolean pass = isImage(file);
        JsonObject photo;
        if ("1".equals(p.get("type"))) {
            photo = find(photos(p.get("baseSignUpId"), str(chapter, "chapterId")), "picId", need(p, "picId"));
            if (photo == null) {
                throw new Fail(500, "照片不存在");
            }
        } else {
            photo = new JsonObject();
            photo.addProperty("picId", "p" + nextId++);
            photo.addProperty("baseSignUpId", p.get("baseSignUpId"));
            photo.add("chapterId", chapter.get("chapterId"));
            photo.add("chapterName", chapter.get("chapterName"));
            photo.addProperty("fails", 0);
            state.getAsJsonArray("photos").add(photo);
        }
        photo.addProperty("picUrl", store(file));
        photo.addProperty("isPass", pass);
        photo.addProperty("fails", photo.get("fails").getAsInt() + (pass ? 0 : 1));
        photo.addProperty("createTime", LocalDate.now().toString());
        JsonObject data = new JsonObject();
        data.addProperty("result", pass);
        data.add("picId", photo.get("picId"));
        data.add("picUrl", photo.get("picUrl"));
        return ok(data);
    }

    /** Finishes the chapter when each of its photos passed (or failed three times: manual review). */
    private static JsonObject confirmPhoto(Map<String, String> p) {
        JsonObject chapter = chapter(p);
        for (JsonElement e : photos(p.get("baseSignUpId"), str(chapter, "chapterId"))) {
            JsonObject photo = e.getAsJsonObject();
            if (!photo.get("isPass").getAsBoolean() && photo.get("fails").getAsInt() < 3) {
                throw new Fail(500, "还有照片未通过验证");
            }
        }
        chapter.addProperty("overStatus", true);
        return ok(new JsonObject());
    }

    /** The questions, with beginIndex worked out, and a new practiceRecordId for the answers. */
    private static JsonObject details(String kind, Map<String, String> p, String missing) {
        JsonObject item = find(state.getAsJsonArray(kind), "practiceId", need(p, "practiceId"));
        if (item == null || !str(item, "baseSignUpId").equals(p.get("baseSignUpId"))) {
            throw new Fail(500, missing);
        }
        JsonArray groups = bank(item).deepCopy();
        int begin = 0;
        for (JsonElement group : groups) {
            group.getAsJsonObject().addProperty("beginIndex", begin);
            begin += group.getAsJsonObject().getAsJsonArray("subject").size();
        }
        String recordId = "r" + nextId++;
        JsonObject pending = new JsonObject();
        pending.addProperty("kind", kind);
        pending.add("practiceId", item.get("practiceId"));
        state.getAsJsonObject("pending").add(recordId, pending);
        JsonObject data = new JsonObject();
        data.add("data", groups);
        for (String key : new String[]{"hasLimitTime", "limitTime", "totalScore", "totalSubjectNum", "practiceName"}) {
            data.add(key, item.get(key));
        }
        data.addProperty("practiceRecordId", recordId);
        return ok(data);
    }

    /** Scores the chosen answer ids (data[].subjectId / answers "id,id,") against the right ones. */
    private static JsonObject saveRecord(String kind, String records, JsonObject staff, byte[] body) {
        JsonObject sheet;
        try {
            sheet = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "提交的数据格式错误");
        }
        state.add("lastSheet", sheet);
        String recordId = str(sheet, "practiceRecordId");
        JsonObject pending = state.getAsJsonObject("pending").getAsJsonObject(recordId);
        if (pending == null || !str(pending, "kind").equals(kind)
                || !str(pending, "practiceId").equals(str(sheet, "practiceId"))) {
            throw new Fail(500, "答卷不存在或已提交");
        }
        JsonObject item = find(state.getAsJsonArray(kind), "practiceId", str(sheet, "practiceId"));
        Map<String, JsonObject> questions = new HashMap<>();
        for (JsonElement group : bank(item)) {
            for (JsonElement q : group.getAsJsonObject().getAsJsonArray("subject")) {
                questions.put(str(q.getAsJsonObject(), "subjectId"), q.getAsJsonObject());
            }
        }
        double score = 0;
        int right = 0;
        JsonArray answers = sheet.has("data") ? sheet.getAsJsonArray("data") : sheet.getAsJsonArray("userSubjectInfo");
        for (JsonElement e : answers == null ? new JsonArray() : answers) {
            JsonObject q = questions.remove(str(e.getAsJsonObject(), "subjectId"));
            if (q == null) {
                continue;
            }
            Set<String> chosen = new HashSet<>();
            for (String id : str(e.getAsJsonObject(), "answers").split(",")) {
                if (!id.trim().isEmpty()) {
                    chosen.add(id.trim());
                }
            }
            Set<String> correct = new HashSet<>();
            for (JsonElement a : q.getAsJsonArray("answers")) {
                if (a.getAsJsonObject().get("answerSign").getAsBoolean()) {
                    correct.add(str(a.getAsJsonObject(), "answerId"));
                }
            }
            if (!chosen.isEmpty() && chosen.equals(correct)) {
                right++;
                score += Double.parseDouble(str(q, "score"));
            }
        }
        state.getAsJsonObject("pending").remove(recordId);
        JsonObject record = new JsonObject();
        record.addProperty("practiceRecordId", recordId);
        record.add("practiceId", item.get("practiceId"));
        record.add("practiceName", item.get("practiceName"));
        record.add("baseSignUpId", item.get("baseSignUpId"));
        record.add("staffIdCard", staff.get("staffIdCard"));
        record.addProperty("score", number(score));
        record.add("totalScore", item.get("totalScore"));
        record.addProperty("rightNum", right);
        record.add("totalSubjectNum", item.get("totalSubjectNum"));
        record.addProperty("createTime", LocalDate.now().toString());
        if (pending.has("examPic")) {
            record.add("examPic", pending.get("examPic"));
        }
        JsonArray list = new JsonArray();
        list.add(record);
        list.addAll(state.getAsJsonArray(records));
        state.add(records, list);
        return ok(record);
    }

    /** Keeps the exam's photo (picId: a served file) against the answer sheet it was loaded with. */
    private static JsonObject saveExamPic(Map<String, String> p) {
        String recordId = need(p, "practiceRecordId");
        JsonObject pending = state.getAsJsonObject("pending").getAsJsonObject(recordId);
        if (pending == null || !"exams".equals(str(pending, "kind"))) {
            throw new Fail(500, "答卷不存在或已提交");
        }
        String picId = need(p, "picId");
        if (!files.containsKey(picId)) {
            throw new Fail(500, "照片不存在");
        }
        pending.addProperty("examPic", FILES + picId);
        JsonObject photo = new JsonObject();
        for (String key : new String[]{"baseSignUpId", "practiceRecordId", "picId", "simmark"}) {
            photo.addProperty(key, p.get(key));
        }
        photo.addProperty("picUrl", FILES + picId);
        state.getAsJsonArray("examPhotos").add(photo);
        return ok(new JsonObject());
    }

    private static JsonObject course(Map<String, String> p) {
        JsonObject course = find(state.getAsJsonArray("courses"), "baseSignUpId", need(p, "baseSignUpId"));
        if (course == null || p.containsKey("packageId") && !str(course, "packageId").equals(p.get("packageId"))) {
            throw new Fail(500, "课程不存在");
        }
        return course;
    }

    private static JsonObject chapter(Map<String, String> p) {
        for (JsonElement group : course(p).getAsJsonArray("chapter")) {
            JsonObject chapter = find(group.getAsJsonObject().getAsJsonArray("chapterList"), "chapterId",
                    need(p, "chapterId"));
            if (chapter != null) {
                return chapter;
            }
        }
        throw new Fail(500, "章节不存在");
    }

    /** Photos of a course, of one chapter when chapterId is not null. */
    private static JsonArray photos(String baseSignUpId, String chapterId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("photos")) {
            JsonObject photo = e.getAsJsonObject();
            if (str(photo, "baseSignUpId").equals(baseSignUpId)
                    && (chapterId == null || str(photo, "chapterId").equals(chapterId))) {
                list.add(photo);
            }
        }
        return list;
    }

    private static JsonArray bank(JsonObject item) {
        return state.getAsJsonObject("banks").getAsJsonArray(str(item, "bank"));
    }

    private static JsonObject account(String token) {
        JsonObject staff = token == null ? null : staffByToken(token);
        if (staff == null) {
            throw new Fail(401, "登录已失效，请重新登录");
        }
        return staff;
    }

    private static JsonObject staffByToken(String token) {
        JsonElement id = state.getAsJsonObject("tokens").get(token);
        return id == null ? null : find(state.getAsJsonArray("staff"), "staffIdCard", id.getAsString());
    }

    private static JsonObject page(JsonArray all, Map<String, String> p) {
        int no, size;
        try {
            no = Integer.parseInt(p.getOrDefault("pageNo", "1"));
            size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "分页参数错误");
        }
        if (no < 1 || size < 1) {
            throw new Fail(400, "分页参数错误");
        }
        int pages = (all.size() + size - 1) / size;
        JsonArray list = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++) {
            list.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", all.size());
        data.addProperty("totalPage", pages);
        data.addProperty("hasNextPage", no < pages);
        return ok(data);
    }

    private static JsonArray without(JsonArray items, String key) {
        JsonArray copy = items.deepCopy();
        for (JsonElement e : copy) {
            e.getAsJsonObject().remove(key);
        }
        return copy;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Fail(400, "缺少参数" + key);
        }
        return value;
    }

    private static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String store(byte[] data) {
        String name = "up" + nextId++ + (data.length > 1 && data[0] == (byte) 0x89 ? ".png" : ".jpg");
        files.put(name, data);
        return FILES + name;
    }

    private static boolean isImage(byte[] f) {
        return f.length > 3 && (f[0] == (byte) 0x89 && f[1] == 'P' && f[2] == 'N' && f[3] == 'G'
                || f[0] == (byte) 0xFF && f[1] == (byte) 0xD8 && f[2] == (byte) 0xFF);
    }

    private static byte[] png(int seed) {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++) {
            image.setRGB(i % 4, i / 4, new Color(seed * (i + 1)).getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static JsonObject ok(JsonElement data) {
        return reply(200, "成功", data);
    }

    private static JsonObject reply(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data instanceof JsonElement) {
            o.add("data", (JsonElement) data);
        } else if (data != null) {
            o.addProperty("data", data.toString());
        }
        return o;
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> parts) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            String content = part.substring(split + 4);
            byte[] bytes = content.substring(0, content.endsWith("\r\n") ? content.length() - 2 : content.length())
                    .getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) {
                parts.put(name.group(1), bytes);
            } else {
                p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    /** A refused request: its code and message. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
