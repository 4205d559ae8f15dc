package stubs.servers.bank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Element;
import org.jdom.Namespace;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.XmlSupport;
import stubs.servers.bank.support.ZipSupport;

/**
 * Stands in for the CEB_DC bank's CsiiProxy front machine, which can't be had here; not part of the
 * product. It answers from a folder: receipts in &lt;folder&gt;/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt;,
 * reconciliation statements in &lt;folder&gt;/reconciliation/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt; (a
 * monthly statement in any day folder of its month); the files it hands down land in
 * &lt;folder&gt;/download/&lt;yyyyMMdd&gt;/, the folder the front machine's file service (the SFTP
 * replacement rooted at &lt;folder&gt;, ftp_path /download) serves.
 * <p>
 * Wire form, as the bank version's request classes write it: HTTP POST to 127.0.0.1:port, GBK.
 * Requests are XML &lt;Transaction&gt;{SystemHead{CifNo, UserID}, TransHead{TransCode, BatchID},
 * TransContent{ReqData}}; replies are XML &lt;Transaction xmlns="...ebankToBiz"&gt;{TransHead,
 * TransContent{ReturnCode, ReturnMsg, ...}}, or, for a refused request, a root with the attributes
 * ReturnCode and ReturnMsg and no TransContent.
 * <ul>
 * <li>/ent/b2e004032.do?usrID=&amp;userPassword=&amp;Sigdata=1|2 (usrID = SystemHead/UserID, a
 * password) ReqData{ClientPatchID, AccountNo, BeginDate, EndDate, FileType 1 receipts | 2
 * statements} → RespData{Flag 0}: the appointment is kept (in memory) under BatchID and
 * ClientPatchID, with the credentials.</li>
 * <li>/ent/b2e004034.do?usrID=&amp;userPassword= ReqData{ClientPatchID, ClientBchID, ClientPchID}
 * (the appointment's BatchID and ClientPatchID; same credentials) → Status 0 and
 * BatchRespList{RespData{FileName &lt;ClientBchID&gt;.zip, FilePath /ofd/&lt;BeginDate&gt;}} when the
 * account has files in the range, Status 3 when it has none, Status 1 for an unknown
 * appointment.</li>
 * <li>/ent/downloadFile.do?userPassword=&amp;transcode=b2e004034&amp;fileName=&amp;filePath= (body: the
 * same as JSON) → writes the zip of the appointment's files to download/&lt;BeginDate&gt;/&lt;fileName&gt;
 * and answers JSON {"ReturnCode":"0000","ReturnMsg":...}; another ReturnCode when refused.</li>
 * </ul>
 */
public final class CebDcServer implements Closeable {

    private static final Charset CHARSET = Charset.forName("GBK");

    private static final Namespace NS = Namespace.getNamespace("http://www.cebbank.com/wangshangyh/ebankToBiz");

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private static final String OK = "0000";

    /**
     * An appointment: who made it, for which account, days and kind of file.
     */
    private static final class Appointment {
        String userId;
        String password;
        String patchId;
        String accNo;
        String begin;
        String end;
        boolean statements;
    }

    private final Path root;

    private final Map<String, Appointment> appointments = new ConcurrentHashMap<>();

    private final HttpServerSupport http;

    public CebDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.http = new HttpServerSupport(port, this::answer);
    }

    public void start() {
        http.start();
    }

    public int getPort() {
        return http.getPort();
    }

    @Override
    public void close() {
        http.close();
    }

    @Override
    public String toString() {
        return http + " answering from " + root;
    }

    private HttpServerSupport.Reply answer(HttpServerSupport.Request request) throws Exception {
        Map<String, String> query = request.getQuery(CHARSET);
        String path = request.getPath();
        if (path.endsWith("/downloadFile.do")) {
            return HttpServerSupport.Reply.text("application/json", downloadFile(query, request.getBody(CHARSET)), CHARSET);
        }
        Element transaction = XmlSupport.parse(request.getBody(), CHARSET);
        Element head = transaction.getChild("TransHead");
        Element reqData = transaction.getChild("TransContent") == null ? null
                : transaction.getChild("TransContent").getChild("ReqData");
        String userId = query.get("usrID");
        String password = query.get("userPassword");
        String refusal = null;
        if (isEmpty(userId) || isEmpty(password)) {
            refusal = "用户号或密码为空";
        } else if (!userId.equals(XmlSupport.text(transaction.getChild("SystemHead"), "UserID"))) {
            refusal = "用户号与报文头不符";
        } else if (head == null || reqData == null) {
            refusal = "报文缺少TransHead或ReqData";
        }
        Element reply = new Element("Transaction", NS);
        if (refusal == null) {
            Element replyHead = add(reply, "TransHead", null);
            add(replyHead, "TransCode", XmlSupport.text(head, "TransCode"));
            add(replyHead, "BatchID", XmlSupport.text(head, "BatchID"));
            add(replyHead, "JnlDate", LocalDate.now().format(DAY));
            add(replyHead, "JnlTime", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
            Element content = add(reply, "TransContent", null);
            if (path.endsWith("/b2e004032.do") && "b2e004032".equals(XmlSupport.text(head, "TransCode"))) {
                refusal = appoint(userId, password, XmlSupport.text(head, "BatchID"), reqData, content);
            } else if (path.endsWith("/b2e004034.do") && "b2e004034".equals(XmlSupport.text(head, "TransCode"))) {
                refusal = queryFiles(userId, password, reqData, content);
            } else {
                refusal = "不支持的交易：" + path + " " + XmlSupport.text(head, "TransCode");
            }
        }
        if (refusal != null) {
            reply = new Element("Transaction", NS);
            reply.setAttribute("ReturnCode", "E1001");
            reply.setAttribute("ReturnMsg", refusal);
        }
        return HttpServerSupport.Reply.text("application/xml", XmlSupport.toText(reply, CHARSET), CHARSET);
    }

    private String appoint(String userId, String password, String batchId, Element reqData, Element content) {
        Appointment appointment = new Appointment();
        appointment.userId = userId;
        appointment.password = password;
        appointment.patchId = XmlSupport.text(reqData, "ClientPatchID");
        appointment.accNo = XmlSupport.text(reqData, "AccountNo");
        appointment.begin = XmlSupport.text(reqData, "BeginDate");
        appointment.end = XmlSupport.text(reqData, "EndDate");
        appointment.statements = "2".equals(XmlSupport.text(reqData, "FileType"));
        try {
            LocalDate.parse(appointment.begin, DAY);
            LocalDate.parse(appointment.end, DAY);
        } catch (DateTimeParseException e) {
            return "BeginDate或EndDate有误";
        }
        if (isEmpty(batchId) || isEmpty(appointment.patchId) || isEmpty(appointment.accNo)) {
            return "BatchID、ClientPatchID或AccountNo为空";
        }
        appointments.put(batchId, appointment);
        add(content, "ReturnCode", OK);
        add(content, "ReturnMsg", "预约成功");
        add(add(content, "RespData", null), "Flag", "0");
        return null;
    }

    private String queryFiles(String userId, String password, Element reqData, Element content) throws IOException {
        String batchId = XmlSupport.text(reqData, "ClientBchID");
        Appointment appointment = appointments.get(batchId);
        if (appointment == null || !appointment.patchId.equals(XmlSupport.text(reqData, "ClientPchID"))
                || !appointment.userId.equals(userId) || !appointment.password.equals(password)) {
            add(content, "ReturnCode", "E2001");
            add(content, "ReturnMsg", "预约不存在：" + batchId);
            add(content, "Status", "1");
            return null;
        }
        boolean hasFiles = !files(appointment).isEmpty();
        add(content, "ReturnCode", OK);
        add(content, "ReturnMsg", hasFiles ? "查询成功" : "无回单记录");
        add(content, "Status", hasFiles ? "0" : "3");
        Element list = add(content, "BatchRespList", null);
        if (hasFiles) {
            Element respData = add(list, "RespData", null);
            add(respData, "FileName", batchId + ".zip");
            add(respData, "FilePath", "/ofd/" + appointment.begin);
        }
        return null;
    }

    private String downloadFile(Map<String, String> query, String body) throws IOException {
        JSONObject request = JSON.parseObject(body);
        String fileName = query.get("fileName");
        String filePath = query.get("filePath");
        Appointment appointment = fileName == null || !fileName.endsWith(".zip") ? null
                : appointments.get(fileName.substring(0, fileName.length() - 4));
        JSONObject reply = new JSONObject();
        if (appointment == null || request == null || !fileName.equals(request.getString("fileName"))
                || !Objects.equals(filePath, request.getString("filePath"))
                || !("/ofd/" + appointment.begin).equals(filePath)) {
            reply.put("ReturnCode", "E3001");
            reply.put("ReturnMsg", "文件不存在：" + filePath + "/" + fileName);
        } else if (!appointment.password.equals(query.get("userPassword"))
                || !appointment.password.equals(request.getString("userPassword"))) {
            reply.put("ReturnCode", "E3002");
            reply.put("ReturnMsg", "密码有误");
        } else {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (Path file : files(appointment)) {
                entries.put(file.getFileName().toString(), Files.readAllBytes(file));
            }
            ZipSupport.write(root.resolve("download").resolve(appointment.begin).resolve(fileName), entries);
            reply.put("ReturnCode", OK);
            reply.put("ReturnMsg", "文件已下发：" + fileName);
        }
        return reply.toJSONString();
    }

    private List<Path> files(Appointment appointment) throws IOException {
        Path base = appointment.statements ? root.resolve("reconciliation") : root;
        List<Path> files = new ArrayList<>();
        for (String day : ReceiptFolderSupport.days(base, appointment.accNo)) {
            if (day.compareTo(appointment.begin) >= 0 && day.compareTo(appointment.end) <= 0) {
                files.addAll(ReceiptFolderSupport.files(base, appointment.accNo, day));
            }
        }
        return files;
    }

    private static Element add(Element parent, String name, String text) {
        Element child = new Element(name, NS);
        if (text != null) {
            child.setText(text);
        }
        parent.addContent(child);
        return child;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
