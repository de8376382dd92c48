/*
 * Keeps a per-plugin outbox of pending sends (files, web-service calls, online values and offline
 * code scans) in a database, picks the next item by the session's send mode, sends it through the
 * plugin controller's web services and turns each response into a stored status. Items come in
 * through sendToOutbox, createOnlineValueItem or createOfflineScanItem plus saveItem. runOutbox
 * starts at most one OutboxThread that holds this instance. findNextItem, sendItem and
 * onSendResult are package-visible and form the send cycle: choose an item, send it, then record
 * the result through handleResult, which parses the response, stores the item, removes a sent file
 * and notifies the OutboxManager. init must run first, because the store, session and context used
 * everywhere are only set there. The static running flag, the override id, the sending fields and
 * sendDelayMs are shared between callers and that cycle.
 */
package fi.elratix.plugin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.R;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Used as a singleton through getInstance. It implements OnlineStateListener so that a network
 * change resets the delay and calls runOutbox again.
 */
public class PluginOutbox implements OnlineStateListener {

    /**
     * Passed as the first argument of most Logger calls in this class, so all of them receive
     * false.
     */
    private final static boolean DEBUG_ENABLED = false;
    private static final boolean ENABLED = true;
    private static final String LOG_TAG = "PluginOutbox";
    /**
     * Static, so one value is shared by every caller. pause clears it; resume, init and
     * trySendItem set it. While it is false, hasItemsToSend reports nothing to send without asking
     * the session.
     */
    public static boolean running = true;
    /**
     * Filled lazily by getInstance; the private constructor keeps other code from making a second
     * outbox.
     */
    static PluginOutbox instance;
    /**
     * Set true only in runOutbox, and only when a call finds the sending thread still alive;
     * nothing in this class resets it.
     */
    static boolean initialized = false;
    /**
     * Plugin id of the session, copied in init and -1 before that. onSendResult ignores results
     * whose user id differs from it, and runOutbox hands a copy of it to each new thread.
     */
    int outboxUserId = -1;
    /**
     * Web-service key of the session. It is passed as the user argument of getSoapResponse and
     * callWebService, and is separate from the per-item webService.userid.
     */
    String userId = "-1";
    PluginItem session = null;
    /**
     * Passed unchanged to every web-service send in sendItem; sendItem only logs when it is null
     * for web-service items.
     */
    PluginOutboxProgressHandler handler;
    boolean busy = false;
    Context context;
    Thread thread;
    /**
     * Created in init and replaced by openStore. Every read and write of items in this class goes
     * through it.
     */
    PluginOutboxDatabaseHandler outboxStore = null;
    OutboxManager resultListener;
    /**
     * Starts at 10000. After an error it grows by 5000 while it is below 30000, for example 10000,
     * 15000, 20000, 25000, 30000, then it stays. A success sets 500, and an error chain from 500
     * climbs 5500 and so on up to 30500. trySendItem sets 100 and onStateChanged sets 500.
     */
    int sendDelayMs;
    /**
     * Written by the listener registration in init, by onStateChanged and by runOutbox, which
     * replaces it with PluginController.checkOnline on every call.
     */
    boolean online = false;
    /**
     * Taken from the session in init; findNextItem uses it to choose between the SendCount,
     * FirstItem and Block rules.
     */
    private SendMode sendOrder;
    /**
     * Timestamp of an item that trySendItem asked to send ahead of the others, or -1 for none.
     * findNextItem resets it to -1 once the item is found.
     */
    long overrideItemId = -1;
    /**
     * Reported by getSendingItemId. onSendResult sets it back to -1 after the result of its user
     * is handled.
     */
    long sendingItemId = -1;
    /**
     * Reported by isSending. onSendResult clears it after handleResult, which tells the send cycle
     * that the next item may go.
     */
    boolean sending = false;

    /**
     * Reads the static flag, so the answer is the same for every instance.
     */
    public boolean isRunning() {
        return PluginOutbox.running;
    }

    /**
     * Returns whatever the store lists for all items. The text argument only becomes part of the
     * caller label passed to the store.
     */
    public ArrayList getOutboxItems(String inWho) {
        return outboxStore.getAllOutboxItems("Outbox getoutboxitems + " + inWho);
    }

    /**
     * Private so that getInstance is the only way to create the outbox. The first delay is 10000
     * until a result, a network change or a manual send changes it.
     */
    private PluginOutbox() {
        sendDelayMs = 10000;
    }

    /**
     * The order matters: context and session must be set before the store is opened from the
     * plugin id, and the store must exist before runOutbox starts a thread that queries it.
     * Calling it again replaces the store, the session and the listener.
     */
    public void init(Context context, PluginItem p, OutboxManager resultListener) {
        Logger.log(DEBUG_ENABLED, LOG_TAG, "init");
        this.context = context;
        this.session = p;
        this.resultListener = resultListener;

        // The database file name comes from the plugin id, so each plugin's outbox uses its own
        // storage file.
        outboxStore = new PluginOutboxDatabaseHandler(this.context, AppUtils.getStorageFileName(p.getPluginId()));

        outboxUserId = this.session.getPluginId();
        userId = this.session.getWebServiceKey();
        sendOrder = this.session.getSendMode();

        // Registration returns the current network state; runOutbox overwrites this value a few
        // lines later with its own check.
        online = PluginController.getNetworkState().registerListener(this.session.getPluginId(), this);

        Logger.log(DEBUG_ENABLED, LOG_TAG, "loadOutboxItems done");
        Logger.log(DEBUG_ENABLED, LOG_TAG, "next runOutbox");

        // Sets the flag again so that a pause from an earlier session does not stop the thread
        // started below.
        PluginOutbox.running = true;

        runOutbox("PluginOutbox contruct");
        Logger.log(DEBUG_ENABLED, LOG_TAG, "runOutbox done");
        Logger.log(DEBUG_ENABLED, LOG_TAG, "create thread for sending");
    }

    /**
     * False before the first runOutbox and after the thread has finished.
     */
    public boolean isThreadAlive() {
        return thread != null && thread.isAlive();
    }

    /**
     * Only clears the shared flag; the thread is not interrupted here. The argument is not used.
     */
    public void pause(String s) {
        Logger.log(DEBUG_ENABLED, LOG_TAG, "Set outbox to PAUSE");
        PluginOutbox.running = false;
    }

    /**
     * Only sets the shared flag; it does not call runOutbox, so a finished thread is not restarted
     * here.
     */
    public void resume(String s) {
        Logger.log(DEBUG_ENABLED, LOG_TAG, "Set outbox to RESUME");
        PluginOutbox.running = true;
    }

    /**
     * Handles the result for the current plugin only; a result from another user id is logged and
     * leaves the delay, the item and the sending fields untouched. Errors lengthen the delay and
     * other statuses shorten it to 500, before handleResult runs.
     */
    final void onSendResult(OutboxItem item, int userid) {

        if (userid == outboxUserId) {
            Logger.log(false, LOG_TAG, "Sending done next handle result, item.Status: " + item.status);

            if (item.status == OutboxStatus.error) {
                if (sendDelayMs < 30000) {
                    sendDelayMs += 5000;
                }
            } else {
                sendDelayMs = 500;
            }
            long time = new Date().getTime();
            TimeZone tz = TimeZone.getDefault();

            // Adds the default zone's offset at that instant to the epoch time. For example, in a
            // zone two hours ahead of UTC, 7,200,000 ms is added. It is stored on the item before
            // handleResult, so the saved row carries it.
            long gmTime = time + tz.getOffset(time);
            item.timeOffset = gmTime;
            handleResult(item);
            Logger.log(false, LOG_TAG, "NOW WE PUT statusSending = false, so it's ok to send next");
            // Cleared only after handleResult has stored the item and notified the listener, so
            // the next send cannot start while this result is still being written.
            sendingItemId = -1;
            sending = false;

        } else {
            Logger.log(false, LOG_TAG, "gotResult else localoutboxUserId " + userid + "  != outboxuserid " + outboxUserId);
        }
    }

    /**
     * Sets status and messages for File, WebService, OnlineValues and any other non-assured type.
     * With code 200 or 0, a non-empty result that starts with neither "ERROR" nor "-" is a
     * success. Every failure stores its text in item.userId, which handleResult later writes as
     * LastError.
     */
    private void applyResponseToItem(OutboxItem item, ResponseItem responseItem) {
        if (responseItem == null) {
            Logger.logLevel(DEBUG_ENABLED, PluginOutbox.LOG_TAG, "responseItem is null", Log.ERROR);
        }
        if (item == null) {
            Logger.logLevel(DEBUG_ENABLED, PluginOutbox.LOG_TAG, "item is null", Log.ERROR);
        }

        // VALID SENDING AND RESPONSE (IT MAY BE SENT SUCCESSFULLY BUT RESPONSE IS ERROR)
        if (responseItem.responseCode == HttpURLConnection.HTTP_OK || responseItem.responseCode == 0) {
            if (responseItem.result.length() != 0 && !responseItem.result.startsWith("ERROR") && !responseItem.result.startsWith("-")) {
                if (item.type == OutboxType.OnlineValues) {
                    item.status = OutboxStatus.done;
                    // The account is looked up by the user id put on the item's web service, as
                    // createOnlineValueItem does, and the raw result is applied to it.
                    UserAccount acc = session.getUserAccount(item.webService.userid);
                    PluginController.getInstance().applyOnlineValues(responseItem.result, acc);

                } else {
                    Logger.log(DEBUG_ENABLED, PluginOutbox.LOG_TAG, "got result " + responseItem.result + " | decoded:" + PluginHelper.urlDecode(responseItem.result));
                    // A success reply is a URL-encoded key/value list. Each message field is
                    // replaced only when its key is present; otherwise the item keeps the text it
                    // was created with.
                    String decoded = PluginHelper.urlDecode(responseItem.result);
                    ArrayList<PluginVariable> pairs = PluginHelper.parseKeyValues(decoded);
                    item.wsName = PluginHelper.findValueOrDefault(pairs, "messageToUser", item.wsName);
                    item.wsDescription = PluginHelper.findValueOrDefault(pairs, "messageToUserTitle", item.wsDescription);
                    item.successMessage = PluginHelper.findValueOrDefault(pairs, "messageToUserWhenDone", item.successMessage);
                    item.doneMessage = PluginHelper.findValueOrDefault(pairs, "messageToUserTitleWhenDone", item.doneMessage);

                    // Any menuitemid other than "-1" means the server wants a follow-up by the
                    // user, so the raw undecoded result is kept in wsUrl for that step.
                    String menuItemId = PluginHelper.findValueOrDefault(pairs, "menuitemid", "-1");
                    if (!menuItemId.equals("-1")) {
                        Logger.log(DEBUG_ENABLED, PluginOutbox.LOG_TAG, "set status to waiting user action, result:" + responseItem.result);
                        item.status = OutboxStatus.waitinguseraction;
                        item.wsUrl = responseItem.result;
                    } else {
                        item.status = OutboxStatus.done;
                    }
                }
            } else {
                item.status = OutboxStatus.error;
                item.userId = responseItem.result;
            }
        } else {
            // On a non-OK code the error string is checked first, then the result. Only File items
            // get the file-missing handling; AssuredFile items are handled by shouldParseResponse
            // instead.
            if (responseItem.errorString.startsWith("ERROR") || responseItem.errorString.startsWith("-")) {
                item.status = OutboxStatus.error;

                if (item.type == OutboxType.File) {

                    // sendItem writes "ERROR:FileNotFound" itself when the local file is missing.
                    // Such an item cannot succeed on retry, so ensureMinSendCount is applied to
                    // its send count.
                    if (responseItem.errorString.startsWith("ERROR:FileNotFound") || responseItem.errorString.startsWith("ERROR:Filesize0")) {
                        Logger.log(DEBUG_ENABLED, PluginOutbox.LOG_TAG, "2 OUR FILE IS ALREADY DELETED!!!!!!!!!!!!!!!!!!");
                        item.ensureMinSendCount();
                        item.userId = responseItem.errorString + " file not foud, set sendcount to max";
                    } else {
                        item.userId = responseItem.errorString;
                    }
                } else {
                    item.userId = responseItem.errorString;
                }
            } else {
                if (responseItem.result.startsWith("ERROR") || responseItem.result.startsWith("-")) {
                    item.status = OutboxStatus.error;
                    item.userId = responseItem.result;
                } else {
                    item.status = OutboxStatus.error;
                    // Neither text carries an error prefix, so code and error string are joined.
                    // For example, code 500 with error string X gives "500 X".
                    item.userId = responseItem.responseCode + " " + responseItem.errorString;

                }
            }
        }
    }

    /**
     * Handles AssuredWebService items and AssuredFile items that passed shouldParseResponse. A
     * reply counts as done only when its timestamp matches the item's timestamp and the parser
     * reports an ok result. Any other outcome sets error with a reason in item.userId.
     */
    private void parseXmlResponse(OutboxItem item, ResponseItem responseItem) {
        // VALID SENDING AND RESPONSE (IT MAY BE SENT SUCCESSFULLY BUT RESPONSE IS ERROR)
        if (responseItem.responseCode == HttpURLConnection.HTTP_OK || responseItem.responseCode == 0) {
            if (responseItem.result.length() > 0) {

                // got an valid response -> comparing incoming request's timestamp with
                // returned timestamp to make sure correct response was selected from webservice
                OutboxResponseParser handler = new OutboxResponseParser();
                SAXParserFactory spf = SAXParserFactory.newInstance();
                try {
                    XMLReader xr = spf.newSAXParser().getXMLReader();
                    xr.setContentHandler(handler);
                    // The reply is wrapped in a single root element so that a reply made of
                    // several sibling elements still forms one XML document for the parser.
                    String paddedResponse = "<Response>" + responseItem.result + "</Response>";
                    InputSource inSource = new InputSource(new StringReader(paddedResponse));
                    inSource.setEncoding("UTF-8");
                    //Parse the xml
                    xr.parse(inSource);

                    // so, if timestamp is correct set successMessage+doneMessage from webservice
                    // and set status done.
                    if (item.timestamp == handler.getTimeStamp()) {
                        if (handler.isResultOk()) {
                            item.wsName = handler.getMessage();
                            item.wsDescription = handler.getMessageTitle();
                            item.successMessage = handler.getMessageWhenDone();
                            item.doneMessage = handler.getMessageTitleWhenDone();
                            item.status = OutboxStatus.done;

                            long menuItemId = handler.getMenuItemId();

                            // A menu item id of 0 or more turns the done status into waiting for
                            // user action and keeps the parser's result value as the follow-up
                            // URL.
                            if (menuItemId > -1) {
                                item.status = OutboxStatus.waitinguseraction;
                                item.wsUrl = handler.getResultValue();
                            }
                        } else {
                            item.status = OutboxStatus.error;
                            item.userId = "result false";
                        }
                    } else {
                        item.status = OutboxStatus.error;
                        item.userId = "Invalid timestamp from server";
                    }
                } catch (ParserConfigurationException e) {
                    // A reply that cannot be parsed will not parse better on retry, so each of
                    // these three failures also applies ensureMinSendCount to the send count.
                    item.status = OutboxStatus.error;
                    item.userId = "parsing failed " + e.getMessage();
                    item.ensureMinSendCount();
                } catch (SAXException e) {
                    item.status = OutboxStatus.error;
                    item.userId = "parsing failed " + e.getMessage();
                    item.ensureMinSendCount();

                } catch (IOException e) {
                    item.status = OutboxStatus.error;
                    item.userId = "parsing failed " + e.getMessage();
                    item.ensureMinSendCount();
                }
            } else {
                // Reached when the trimmed result is empty under an OK code.
                item.status = OutboxStatus.error;
                item.userId = "0 length response";
            }
        } else {
            item.status = OutboxStatus.error;
            // Any code other than 200 or 0 fails at once, whatever the body says.
            item.userId = "Invalid response code " + responseItem.responseCode;
        }
    }

    /**
     * Applies the response of the sent item to its status, stores the item and notifies the listener.
     *
     * @param item
     */
    private void handleResult(OutboxItem item) {

        Logger.log(DEBUG_ENABLED, LOG_TAG, "handleResult id:" + item.timestamp + "\nhandleResult item.Type:" + item.type + "\nhandleResult item.getResponseItem().errorString :" + item.getResult().errorString + "\nhandleResult item.getResponseItem().result :" + item.getResult().result + "\nhandleResult item.getResponseItem().responseCode :" + item.getResult().responseCode);

        // The last error text from an earlier attempt is cleared, so the text stored below comes
        // only from this attempt.
        item.userId = "";

        // A deleted item is not counted, parsed, stored or reported to the listener.
        if (item.status == OutboxStatus.deleted) {
            Logger.log(DEBUG_ENABLED, LOG_TAG, "if item status is deleted, do nothing");
        } else {
            // Only a warning is logged; an error log item still goes through the handling below.
            if (item.type == OutboxType.ErrorLogMessage) {
                Logger.logLevel(DEBUG_ENABLED, LOG_TAG, "handleResult, OutboxItemType.ErrorLogMessage, don't handle errorLogMessages! ", Log.WARN);
            }
            // Counted before the response is classified, so any ensureMinSendCount applied during
            // parsing acts on the already increased count.
            item.sendCount++;
            ResponseItem responseItem = item.getResult();
            if (responseItem == null) {
                Logger.logLevel(DEBUG_ENABLED, LOG_TAG, "handleResult, responseItem CANT BE NULL HERE", Log.ERROR);
            } else {
                // Trimmed in place, so the prefix and length checks of the parsers do not see
                // surrounding whitespace.
                responseItem.result = responseItem.result.trim();

                // An AssuredFile whose error string carries an error prefix is not parsed.
                // shouldParseResponse has already set its error text, and its status only in the
                // file-missing case.
                if (item.type == OutboxType.AssuredFile) {
                    // VALID SENDING AND RESPONSE (IT MAY BE SENT SUCCESSFULLY BUT RESPONSE IS ERROR)
                    if (shouldParseResponse(item, responseItem)) {
                        parseXmlResponse(item, responseItem);
                    }
                } else if (item.type == OutboxType.AssuredWebService) {
                    parseXmlResponse(item, responseItem);
                } else {
                    applyResponseToItem(item, responseItem);
                }

                long time = new Date().getTime();

                // A failed File item with sendAsync set gets this fixed text in place of the error
                // text from the response.
                if (item.status == OutboxStatus.error &&
                        item.type == OutboxType.File
                        && item.sendAsync) {
                    item.userId = "Status=error, type=file, deleteFile";
                }

                // Each attempt appends one block to wsMethod, so the stored row keeps a growing
                // history of every try with its count, time, status, response and error.
                item.wsMethod = item.wsMethod + "\n" //pretty print
                        + "[SENDCOUNT:" + item.sendCount + " \n"
                        + "SENDTIME:" + time + " \n"
                        + "Status:" + item.status + " \n"
                        + "responseCode:" + responseItem.responseCode + " \n"
                        + "result:" + responseItem.result + " \n"
                        + "errorString:" + responseItem.errorString + " \n"
                        + "LastError: " + item.userId + "]\n";

                // The sent file is removed only after the store accepted the item. deleteSentFile
                // may change the status and, when the status is no longer done, store the item a
                // second time.
                if (outboxStore.updateOrAddOutboxItem(item, "PluginOutbox handleresult") > -1) {
                    deleteSentFile(item);
                }

                Logger.log(DEBUG_ENABLED, LOG_TAG, "update item " + item.timestamp + " to database");
                Logger.log(DEBUG_ENABLED, LOG_TAG, "item " + item.timestamp + " is changed\n" + "Status is now: " + item.status);
                // The listener hears of the item after it is stored, then gets the count of active
                // items.
                this.resultListener.notifyItemAdded(item);
                this.resultListener.notifyCountChanged(countItemsOf("PluginOutbox handleresult"));
                Logger.log(DEBUG_ENABLED, LOG_TAG, "items has changed");
            }

            Logger.log(DEBUG_ENABLED, LOG_TAG, "WE HAVE HANDLED OUTBOX ITEM RESULT");
        }

    }

    /**
     * Returns false when the error string starts with "ERROR" or "-", so the XML reply is not
     * parsed. Only the file-missing and zero-size cases also set the error status and apply
     * ensureMinSendCount; other prefixed errors set only the error text and leave the status as it
     * was.
     */
    private boolean shouldParseResponse(OutboxItem item, ResponseItem responseItem) {
        if (responseItem.errorString.startsWith("ERROR") || responseItem.errorString.startsWith("-")) {
            if (responseItem.errorString.startsWith("ERROR:FileNotFound") || responseItem.errorString.startsWith("ERROR:Filesize0")) {
                Logger.log(DEBUG_ENABLED, PluginOutbox.LOG_TAG, "OUR FILE IS ALREADY DELETED!!!!!!!!!!!!!!!!!!");
                item.ensureMinSendCount();
                item.userId = responseItem.errorString + " file not foud, set sendcount to max";
                item.status = OutboxStatus.error;
                return false;
            } else {
                item.userId = responseItem.errorString;
                return false;
            }
        }
        return true;
    }

    /**
     * Sends one item synchronously and returns the raw response; statuses are set later by
     * handleResult. The item is saved first. Error log items and unknown types return the empty
     * ResponseItem made on the first line.
     */
    final ResponseItem sendItem(OutboxItem item) {
        ResponseItem result = new ResponseItem();

        try {
            item.save(DEBUG_ENABLED);
            Logger.logVerbose(false, LOG_TAG, "SENDITEM : OUTBOX " + item.type + " item id: " + item.timestamp + " URL: " + item.webService.getUrl() + " Action:" + item.webService.getSoapAction(), true);

            if (item.type == OutboxType.ErrorLogMessage) {
                // error log messages are not sent from here
            } else if (item.type == OutboxType.File || item.type == OutboxType.AssuredFile) {
                Logger.log(DEBUG_ENABLED, LOG_TAG, "item.Type file content decoded: " + PluginHelper.urlDecode(item.messageContent));
                // For file items, messageContent holds the URL-encoded local path. A missing file
                // is reported as "ERROR:FileNotFound" plus the path, without contacting the
                // server.
                File myFile = new File(PluginHelper.urlDecode(item.messageContent));

                if (!myFile.exists()) {
                    result.errorString = "ERROR:FileNotFound " + myFile.getPath();
                    Logger.logLevel(false, LOG_TAG, "can't find file", Log.ERROR);
                } else {
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "start sending FILE to webservice");
                    result = PluginController.getInstance().getWebServices().sendFileWithWS(System.currentTimeMillis(), item.timestamp, item.webService, item.fileName, myFile, handler);
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "sending to webservice done " + result.result);
                }
            } else if (item.type == OutboxType.OnlineValues) {
                Logger.log(DEBUG_ENABLED, LOG_TAG, "sendItem - type is OnlineValues");
                ArrayList<PluginVariable> inputs = new ArrayList();
                // messageContent is a list of entries split by ITEM_SPLITTER, each a name and
                // value split by PAIR_SPLITTER. Entries with fewer than two parts are skipped. The
                // parameters are cleared first, so a retry does not add them twice.
                String[] split = AppUtils.ITEM_SPLITTER.split(item.messageContent);
                item.webService.clearParams();

                for (String s : split) {
                    String[] so = AppUtils.PAIR_SPLITTER.split(s);

                    if (so.length > 1) {
                        Logger.log(DEBUG_ENABLED, LOG_TAG, "add input for outbox item before sending, variable:" + so[0] + " value:" + so[1]);
                        inputs.add(new PluginVariable(so[0], so[1]));
                        item.webService.addParam(so[0], so[1]);
                    }
                }

                for (Iterator iterator = item.webService.getParams().iterator(); iterator.hasNext(); ) {
                    PluginVariable pluginVariable = (PluginVariable) iterator.next();
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "TEST: sending onlinevalue from outbox with input " + pluginVariable.name + " " + pluginVariable.value);
                }
                // The item timestamp is carried on the web service. For assured items,
                // parseXmlResponse later compares the timestamp in the reply with it.
                item.webService.timestamp = item.timestamp;
                Logger.log(DEBUG_ENABLED, LOG_TAG, "start getSoapResponse " + "item.Type == OutboxItemType.OnlineValues");
                result = PluginController.getInstance().getWebServices().getSoapResponse(System.currentTimeMillis(), item.webService, handler, userId);
                Logger.log(DEBUG_ENABLED, LOG_TAG, "start getSoapResponse " + "item.Type == OutboxItemType.OnlineValues" + " result: " + result.result + " responsecode" + result.responseCode + " errorString" + result.errorString);
            } else if (item.type == OutboxType.WebService || item.type == OutboxType.AssuredWebService) {
                Logger.log(DEBUG_ENABLED, LOG_TAG, "sendItem - type is WebService");
                ArrayList<PluginVariable> inputs = new ArrayList();
                // Same parameter building as for online values; AssuredWebService items are sent
                // the same way and differ only in how handleResult reads the reply.
                String[] split = AppUtils.ITEM_SPLITTER.split(item.messageContent);
                item.webService.clearParams();

                for (String s : split) {
                    String[] so = AppUtils.PAIR_SPLITTER.split(s);

                    if (so.length > 1) {
                        Logger.log(DEBUG_ENABLED, LOG_TAG, "add input for outbox item before sending, variable:" + so[0] + " value:" + so[1]);
                        inputs.add(new PluginVariable(so[0], so[1]));
                        item.webService.addParam(so[0], so[1]);
                    }
                }
                item.webService.timestamp = item.timestamp;
                if (handler == null) {
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "Handler is null");
                }
                Logger.log(DEBUG_ENABLED, LOG_TAG, "start getSoapResponse " + "item.Type == OutboxItemType.WebService ");
                result = PluginController.getInstance().getWebServices().getSoapResponse(System.currentTimeMillis(), item.webService, handler, userId);
                Logger.log(DEBUG_ENABLED, LOG_TAG, "start getSoapResponse " + "item.Type == OutboxItemType.WebService" + " result: " + result.result + " responsecode" + result.responseCode + " errorString" + result.errorString);
            } else if (item.type == OutboxType.OfflineCodeScan) {
                try {
                    ArrayList list = new ArrayList();
                    // If callWebService throws, result stays the empty ResponseItem created above.
                    result = PluginController.getInstance().getWebServices().callWebService(System.currentTimeMillis(), PluginCommand.OfflinePluginScan, item.code, list, handler, userId);
                } catch (PluginException e) {
                    Logger.logLevel(DEBUG_ENABLED, LOG_TAG, "", Log.ERROR);
                }
                Logger.log(DEBUG_ENABLED, LOG_TAG, "OfflinePluginScan " + result);
            } else {
                Logger.logLevel(DEBUG_ENABLED, LOG_TAG, "unknown item type!!", Log.ERROR);
            }
            // status is set in handleResult
        } catch (OutOfMemoryError ome) {
            Logger.logLevel(DEBUG_ENABLED, LOG_TAG, "Out Of Memory error" + ome.getMessage(), Log.ERROR);
            // The text starts with "ERROR", the prefix that the result handlers test for on non-OK
            // codes.
            result.errorString = "ERROR:OutOfmemory2";
        }
        Logger.logVerbose(false, LOG_TAG, "OUTBOX " + " " + item.type + " " + "response: " + item.timestamp + " " + result.responseCode + " result: " + result.result, true);

        return result;
    }

    /**
     * Returns -1 for anything Integer.parseInt rejects, including null, an empty string and values
     * beyond the int range. For example, "12" gives 12, "abc" gives -1 and "3000000000" gives -1,
     * and a real "-1" looks the same as a failure.
     */
    public static int parseIntSafe(String str) {
        int value = -1; // assume safe value
        String stringValue = str;

        try {
            value = Integer.parseInt(stringValue);
        } catch (NumberFormatException nfe) {
            // keep default value
        }
        return value;
    }

    /**
     * Acts only on File or AssuredFile items that are done and have sendAsync set. Images and
     * videos are removed through MediaStore so that their gallery entry goes too; other files are
     * removed directly. The item is stored again only when the status changed away from done.
     */
    private void deleteSentFile(OutboxItem item) {
        if (item.status == OutboxStatus.done && (item.type == OutboxType.File || item.type == OutboxType.AssuredFile) && item.sendAsync) {
            String currentSavedGalleryImage = PluginHelper.urlDecode(item.messageContent);
            Logger.log(DEBUG_ENABLED, LOG_TAG, "item.Type file DONE, try to delete ( decoded ) : " + currentSavedGalleryImage);

            File myFile = new File(currentSavedGalleryImage);

            if (myFile.exists()) {
                String mimeType = "";
                // The type comes from the file extension, for example a path ending in ".jpg"
                // gives an image type. A path with no known extension gives no type and nothing is
                // deleted.
                String ext = MimeTypeMap.getFileExtensionFromUrl(currentSavedGalleryImage);

                if (ext != null) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                }

                if (mimeType != null) {
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "myFile exists, delete " + mimeType);
                    Uri uriToDelete = null;
                    String input = mimeType;
                    if (input.contains("video")) {
                        Logger.log(DEBUG_ENABLED, LOG_TAG, "Video");
                        // External storage is searched first and internal storage only when that
                        // finds no row.
                        uriToDelete = findMediaUri(currentSavedGalleryImage, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        if (uriToDelete == null) {
                            uriToDelete = findMediaUri(currentSavedGalleryImage, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
                        }
                    } else if (input.contains("image")) {
                        Logger.log(DEBUG_ENABLED, LOG_TAG, "Image");

                        uriToDelete = findMediaUri(currentSavedGalleryImage, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        if (uriToDelete == null) {
                            uriToDelete = findMediaUri(currentSavedGalleryImage, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                        }
                    } else {
                        // A known type that is neither video nor image leaves the uri null, so the
                        // file is deleted directly below.
                        Logger.log(DEBUG_ENABLED, LOG_TAG, "File type: " + input + " is unknown to our logic");
                    }

                    if (uriToDelete != null) {
                        final String imagePath = uriToDelete.getEncodedPath();
                        final ContentResolver resolver = context.getContentResolver();
                        int rows = resolver.delete(uriToDelete, null, null);
                        if (rows != 0) {
                            Logger.log(DEBUG_ENABLED, LOG_TAG, "File was deleted, rows " + rows);
                            item.status = OutboxStatus.done;
                        } else {
                            Logger.log(DEBUG_ENABLED, LOG_TAG, "Could not delete " + imagePath);
                            // A failed delete through the resolver turns a done item into an
                            // error, which makes the check at the end store it again.
                            item.status = OutboxStatus.error;
                            item.userId = "Can't delete file";
                        }
                    } else {
                        final boolean deleted = myFile.delete();
                        // The status stays done even when the direct delete fails. Only the error
                        // text is set, and the item is not stored again.
                        item.status = OutboxStatus.done;
                        if (!deleted) {
                            item.userId = "Can't find path to delete";
                        }
                    }
                }
            } else {
                Logger.log(DEBUG_ENABLED, LOG_TAG, "File don't exist");
                // An already missing file counts as removed.
                item.status = OutboxStatus.done;
            }
            if (item.status != OutboxStatus.done) {
                outboxStore.updateOrAddOutboxItem(item, "PluginOutbox handleresult error in file");
            }
        }
    }

    /**
     * Creates the instance on the first call; init must still be called before the store or
     * session are used.
     */
    public static PluginOutbox getInstance() {
        if (PluginOutbox.instance == null) {
            PluginOutbox.instance = new PluginOutbox();
        }
        return PluginOutbox.instance;
    }

    /**
     * findNextItem can return one item that should be send
     * also it may return <i>null</i> when no items should be send
     *
     * @return OutboxItem that should be send
     */
    final OutboxItem findNextItem(String whoCalled) {
        OutboxItem foundItem = null;
        // The name notwithstanding, this holds the lowest sendCount or timestamp seen so far.
        // Starting at Long.MAX_VALUE lets the first eligible item qualify.
        long highestValue = Long.MAX_VALUE;
        boolean userOverrideItem = false;

        Logger.log(DEBUG_ENABLED, PluginOutbox.LOG_TAG, "Current THREAD ID: " + Thread.currentThread().getId());

        Logger.log(DEBUG_ENABLED, PluginOutbox.LOG_TAG, "FINDITEM - userOverrideItem : " + overrideItemId + " using sendOrder: " + sendOrder);
        ArrayList<OutboxItem> items = outboxStore.getOutboxItemsToSend("Outbox finditem +  " + whoCalled);
        Logger.log(DEBUG_ENABLED, PluginOutbox.LOG_TAG, "GET ITEMS FROM DB " + items.size());

        //  FIND NEXT ITEM TO USE

        for (OutboxItem item : items) {
            Logger.log(DEBUG_ENABLED, LOG_TAG, "Checking item id: " + item.timestamp + " sendCount " + item.sendCount + " maxSendCount: " + item.sendCountLimit + " status: " + item.status + " Type: " + item.type);

            // A manual item is never chosen by the send rules; only the override check below can
            // pick it.
            if (item.manualOutbox) {
                Logger.log(DEBUG_ENABLED, LOG_TAG, "Manual outbox item, only check override case");

            } else if (item.type == OutboxType.ErrorLogMessage) {
                // An error log item whose getTimeToSend exceeds 3,600,000 ms is taken at once and
                // ends the search; a younger one is skipped.
                long safeTime = 60 * 60 * 1000; // handle errorlogs only if it is older than 1 hours
                long timeToSend = item.getTimeToSend();

                if (timeToSend >  safeTime) {
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "Found ErrorLogMessage type " + timeToSend + " is bigger than " + safeTime);
                    // errorlogs are sent before other outbox items
                    foundItem = item;
                    break;
                } else {
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "Found ErrorLogMessage type " + timeToSend + " is smaller than " + safeTime);
                }
            } else {
                if (sendOrder == SendMode.SendCount) {
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "OutboxSendOrder:SendCount " + "item:" + item.timestamp + " " + "manual:" + item.manualOutbox + " " + "status:" + item.status + " " + "sendCount: " + item.sendCount + " " + "item.maxSendCount: " + item.sendCountLimit);

                    // SendCount picks the item with the fewest attempts still below its limit.
                    // With <=, ties go to the later item in list order. For example, counts 2, 0
                    // and 0 with limit 3 choose the third item.
                    if (item.sendCount <= highestValue && item.sendCount < item.sendCountLimit) {
                        Logger.log(DEBUG_ENABLED, LOG_TAG, "SendCount FOUND ITEM " + item.timestamp);
                        highestValue = item.sendCount;
                        foundItem = item;
                    }
                } else if (sendOrder == SendMode.FirstItem) {
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "OutboxSendOrder:FirstItem" + " item:" + item.timestamp + " manual:" + item.manualOutbox + " status:" + item.status + " " + "sendCount" + item.sendCount + " item.maxSendCount: " + item.sendCountLimit);

                    // FirstItem picks the oldest timestamp among items still below their limit, so
                    // exhausted items are passed over.
                    if ((item.timestamp <= highestValue) && (item.sendCount < item.sendCountLimit)) {
                        Logger.log(DEBUG_ENABLED, LOG_TAG, "FirstItem FOUND ITEM " + item.timestamp);
                        highestValue = item.timestamp;
                        foundItem = item;
                    }
                } else if (sendOrder == SendMode.Block) {
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "OutboxSendOrder.Block, check item " + item.timestamp);
                    // Block picks the oldest timestamp without checking the limit, so an exhausted
                    // oldest item is still chosen here and then stops all sending below.
                    if (item.timestamp <= highestValue) {
                        Logger.log(DEBUG_ENABLED, LOG_TAG, "Candidate " + "ITEM " + item.timestamp);
                        highestValue = item.timestamp;
                        foundItem = item;
                    }
                } else {
                    Logger.logLevel(DEBUG_ENABLED, LOG_TAG, "Unknown sendOrder", Log.ERROR);
                }
            }

            // if user has selected one item to send immediately DO IT FIRST
            if (item.timestamp == overrideItemId) {
                Logger.log(DEBUG_ENABLED, LOG_TAG, "userOverrideItem FOUND");
                foundItem = item;
                overrideItemId = -1;
                userOverrideItem = true;
                break;
            }
        }

        String msg;
        if (foundItem != null) {
            // Report item MAXRETRYLIMIT reach with "block mode" and user has not selected item to override
            // so do not use this item in sending and report UI with message why this is not sent.
            if (!userOverrideItem && sendOrder == SendMode.Block
                    && foundItem.sendCount >= foundItem.sendCountLimit
                    && foundItem.type != OutboxType.ErrorLogMessage) {
                Logger.log(DEBUG_ENABLED, LOG_TAG, "BUT MAXSENDCOUNT IS REACHED, SO BLOCK REST " + foundItem.timestamp + " " + foundItem.wsDescription);
                // The blocking reason is written to the in-memory item as its last error text.
                foundItem.userId = context.getString(R.string.outbox_this_message_blocks_sending);
                return null;
            }
            msg = "We find item (" + foundItem.timestamp + ") to send with sendcount: " + foundItem.sendCount + " useOverride: " + userOverrideItem;
        } else { // returns null, no items left to handle
            msg = "sendOutboxItem is null";
        }
        Logger.log(DEBUG_ENABLED, LOG_TAG, msg);

        return foundItem;
    }

    /**
     * Finds the media store uri of the given file path.
     *
     * @param fileName
     * @param contentUri
     * @return
     */
    private Uri findMediaUri(String fileName, Uri contentUri) {
        Uri myContentUri = null;
        if (contentUri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || contentUri.equals(MediaStore.Images.Media.INTERNAL_CONTENT_URI)) {
            Logger.log(DEBUG_ENABLED, LOG_TAG, "Images Loading file " + fileName + " contentUri : " + contentUri);
            Logger.log(DEBUG_ENABLED, LOG_TAG, "videosUri = " + contentUri.toString());
            final String[] projection = {MediaStore.Images.Media._ID};
            // The path is passed as a bound argument rather than placed in the selection text.
            final Cursor cursor = context.getContentResolver().query(contentUri, projection, MediaStore.Images.Media.DATA + " LIKE ?", new String[]{fileName}, null);
            cursor.moveToFirst();
            final int columnIndex = cursor.getColumnIndex(projection[0]);

            // moveToFirst has no effect on an empty cursor, so the count check keeps getLong from
            // reading a missing row.
            if (columnIndex > -1 && cursor.getCount() > 0) {
                try {
                    long imageId = cursor.getLong(columnIndex);
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "Image ID is " + imageId);
                    myContentUri = ContentUris.withAppendedId(contentUri, imageId);
                } catch (Exception ex) {
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "Exception " + ex.getMessage());
                }
            }
            cursor.close();
            return myContentUri;
        } else if (contentUri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) || contentUri.equals(MediaStore.Video.Media.INTERNAL_CONTENT_URI)) {
            Logger.log(DEBUG_ENABLED, LOG_TAG, "Video Loading file " + fileName + " contentUri : " + contentUri);
            Logger.log(DEBUG_ENABLED, LOG_TAG, "videosUri = " + contentUri.toString());
            final String[] projection = {MediaStore.Video.Media._ID};
            final Cursor cursor = context.getContentResolver().query(contentUri, projection, MediaStore.Video.Media.DATA + " LIKE ?", new String[]{fileName}, null);
            cursor.moveToFirst();
            final int columnIndex = cursor.getColumnIndex(projection[0]);

            if (columnIndex > -1 && cursor.getCount() > 0) {
                try {
                    long imageId = cursor.getLong(columnIndex);
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "Video ID is " + imageId);
                    myContentUri = ContentUris.withAppendedId(contentUri, imageId);
                } catch (Exception ex) {
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "Exception " + ex.getMessage());
                }
            }

            cursor.close();
            return myContentUri;
        }
        // match unknown uri
        return null;
    }


    /**
     * Builds an online-value item but does not store it. The params become the message content
     * that sendItem splits into parameters. The user id set on the web service is the one
     * applyResponseToItem later uses to find the account.
     */
    public OutboxItem createOnlineValueItem(WebService webService, int maxRetry, String code, String params, String userId) {

        OutboxItem item = new OutboxItem(OutboxType.OnlineValues, webService, params, "", maxRetry, code, "false");
        item.wsName = "";
        item.successMessage = "";
        item.wsDescription = "Online value";
        item.doneMessage = "Online value updated";
        item.webService.useTimeStampWhenSending = false;
        item.webService.useUseridWhenSending = false;
        item.webService.userid = userId;
        return item;
    }

    /**
     * Builds and stores an outbox item for a ready SendFileTask or WsTask and returns it. A null
     * or not-ready task returns null. Other task types return null without storing anything.
     * Settings come from the menu parameters, each with a default.
     */
    public OutboxItem sendToOutbox(PluginTask task, Context context, String userId) {
        Logger.log(false, LOG_TAG, "sendToOutbox");

        // VALID USE CASE
        if (task != null && task.isCommandReady()) {
            Logger.log(false, LOG_TAG, "sendToOutbox has valid webservice");

            ArrayList<PluginVariable> menuItemParams = task.getMenuParams(context);
            ArrayList<PluginVariable> inputParams = task.getInputsList(context);

            String manualOutbox = PluginHelper.findValueOrDefault(menuItemParams, "manualOutbox", "false");
            // The value is parsed without a fallback, so a non-numeric maxsendcount throws
            // NumberFormatException here.
            int maxSendCount = Integer.parseInt(PluginHelper.findValueOrDefault(menuItemParams, "maxsendcount", "1"));
            String messageToUser = PluginHelper.findValueOrDefault(menuItemParams, "messageToUser", "task " + task.getId() + " generated outbox sendfile item");
            String messageToUserWhenDone = PluginHelper.findValueOrDefault(menuItemParams, "messageToUserWhenDone", "task " + task.getId() + " generated outbox sendfile item done");
            String messageToUserTitle = PluginHelper.findValueOrDefault(menuItemParams, "messageToUserTitle", "item");
            String messageToUserTitleWhenDone = PluginHelper.findValueOrDefault(menuItemParams, "messageToUserTitleWhenDone", "item done");
            String assure = PluginHelper.findValueOrDefault(menuItemParams, "assure", "false");
            String deleteMode = PluginHelper.findValueOrDefault(menuItemParams, "MessageDeleteMode", "0");
            String useTimeStamp = PluginHelper.findValueOrDefault(menuItemParams, "timestamp", "false");
            String useUserId = PluginHelper.findValueOrDefault(menuItemParams, "userid", "false");
            String deleteFileAfterSend = PluginHelper.findValueOrDefault(menuItemParams, "DeleteFileAfterSend", "true");


            OutboxItem outboxItem = null;
            if (task.getTaskType2() == TaskType.SendFileTask) {
                Logger.log(DEBUG_ENABLED, LOG_TAG, "sendToOutbox PluginTaskAction.SendFileTask ");
                // A missing file input gives "-1" as the path. sendItem will not find that file,
                // and the item then ends in the file-missing error.
                String filePathOriginal = PluginHelper.findValueOrDefault(inputParams, "file", "-1");
                String fileNameOriginal = PluginHelper.findValueOrDefault(inputParams, "filename", "");
                Logger.log(DEBUG_ENABLED, LOG_TAG, "Let's add file " + filePathOriginal + " to our outbox");

                // assure must be exactly "true", while the timestamp and userid flags below are
                // compared ignoring case.
                if (assure.equals("true")) {
                    outboxItem = new OutboxItem(OutboxType.AssuredFile, task.getCommand(), filePathOriginal, fileNameOriginal, maxSendCount, manualOutbox, deleteFileAfterSend);
                } else {
                    outboxItem = new OutboxItem(OutboxType.File, task.getCommand(), filePathOriginal, fileNameOriginal, maxSendCount, manualOutbox, deleteFileAfterSend);
                }

                outboxItem.logItem(DEBUG_ENABLED, "we have outbox item: ");
                outboxItem.setDeleteModeIndex(deleteMode);
                outboxItem.webService.userid = userId;

                if (useTimeStamp.equalsIgnoreCase("true")) {
                    outboxItem.webService.useTimeStampWhenSending = true;
                }
                if (useUserId.equalsIgnoreCase("true")) {
                    outboxItem.webService.useUseridWhenSending = true;
                }

                outboxItem.wsName = messageToUser;
                outboxItem.successMessage = messageToUserWhenDone;
                outboxItem.wsDescription = messageToUserTitle;
                outboxItem.doneMessage = messageToUserTitleWhenDone;

                long saveResult = outboxStore.updateOrAddOutboxItem(outboxItem, "PluginOutbox sendToOutbox file");

            } else if (task.getTaskType2() == TaskType.WsTask) {
                Logger.log(DEBUG_ENABLED, LOG_TAG, "sendToOutbox PluginTaskAction.WsTask ");
                String rawInput = task.getInputsText();
                // Resource references in the raw input text are replaced by the session before the
                // text is stored as message content.
                String params = session.replaceGetResources(rawInput);

                if (assure.equals("true")) {
                    outboxItem = new OutboxItem(OutboxType.AssuredWebService, task.getCommand(), params, "", maxSendCount, manualOutbox, deleteFileAfterSend);
                } else {
                    outboxItem = new OutboxItem(OutboxType.WebService, task.getCommand(), params, "", maxSendCount, manualOutbox, deleteFileAfterSend);
                }

                outboxItem.setDeleteModeIndex(deleteMode);

                outboxItem.webService.userid = userId;

                if (useTimeStamp.equalsIgnoreCase("true")) {
                    outboxItem.webService.useTimeStampWhenSending = true;
                }
                if (useUserId.equalsIgnoreCase("true")) {
                    outboxItem.webService.useUseridWhenSending = true;
                }

                outboxItem.wsName = messageToUser;
                outboxItem.successMessage = messageToUserWhenDone;
                outboxItem.wsDescription = messageToUserTitle;
                outboxItem.doneMessage = messageToUserTitleWhenDone;

                long saveResult = outboxStore.updateOrAddOutboxItem(outboxItem, "PluginOutbox sendToOutbox ws");
            } else {
                Logger.logLevel(DEBUG_ENABLED, LOG_TAG, "Failed to send to outbox, webservice not valid", Log.ERROR);
            }
            return outboxItem;
        } else {
            return null;
        }
    }

    /**
     * Returns the store's result for the item with this timestamp.
     */
    public int updateItemStatus(long timestamp, OutboxStatus status, String userId) {
        return outboxStore.setOutboxItemStatus(timestamp, status, userId);
    }

    /**
     * Runs a ControllerInitializer for this outbox on the activity's UI thread.
     */
    public void postToUiThread(Activity context) {
        context.runOnUiThread(new ControllerInitializer(this));
    }

    /**
     * Marks the item as the override, sets the delay to 100 and resets its status to defaultcase,
     * then stores it so the next findNextItem pass can see it. Sending is resumed even when the
     * item is null.
     */
    public void trySendItem(OutboxItem item, String whoRequested) {
        if (item != null) {
            overrideItemId = item.timestamp;
            sendDelayMs = 100;
            item.status = OutboxStatus.defaultcase;
            saveItem(item, "manual send try");
        }

        PluginOutbox.running = true;
        runOutbox("PluginOutbox trySendItem + " + whoRequested);
    }

    /**
     * Registers this outbox for network changes under the given id; the returned online state is
     * not kept.
     */
    public void registerOutboxListener(int userId) {
        PluginController.getNetworkState().registerListener(userId, this);
    }

    /**
     * Returns the store's result; handleResult treats any value above -1 as a successful write.
     */
    public long saveItem(OutboxItem item, String whoCalled) {
        return outboxStore.updateOrAddOutboxItem(item, whoCalled);
    }

    public int getOutboxUserId() {
        return outboxUserId;
    }

    /**
     * runOutbox replaces the passed flag with its own online check right after this assignment.
     */
    @Override
    public void onStateChanged(boolean online) {
        this.online = online;
        sendDelayMs = 500;

        runOutbox("onStateChange " + online);
    }

    /**
     * At most one sending thread exists. A call while it is alive refreshes the online flag and
     * keeps that thread looping, even when it has just found nothing to send, so it picks up new
     * items and any override from the fields.
     */
    void runOutbox(String who) {
        Logger.log(DEBUG_ENABLED, LOG_TAG, "runOutbox " + who);
        // The online state is re-read on every call, whatever a listener reported before.
        this.online = PluginController.checkOnline("runOutbox");

        Logger.log(DEBUG_ENABLED, LOG_TAG, "runOutbox start, outboxUserId " + outboxUserId + " WHO STARTED OUTBOX: " + who);

        if (thread == null || !thread.isAlive()) {

            // The new thread receives a copy of the id, so a later change of the field does not
            // reach a thread that is already running.
            final int local_outboxUserId = outboxUserId;

            Logger.log(DEBUG_ENABLED, LOG_TAG, "Start outbox.. " + who);
            try {
                thread = new Thread(new OutboxThread(this, local_outboxUserId, who));
                thread.start();
            } catch (Exception e) {
                Logger.log(DEBUG_ENABLED, LOG_TAG, "catch: " + e.getMessage());
            } finally {
                Logger.log(DEBUG_ENABLED, LOG_TAG, "runOutbox end finally");
            }
        } else {
            Logger.log(DEBUG_ENABLED, LOG_TAG, "OutBox is already running..");
            // The alive thread is left running; this call only marks the outbox as initialized.
            PluginOutbox.initialized = true;
        }
    }

    /**
     * Logs at error level on every call, then builds an offline scan item with a retry limit of 3.
     */
    public OutboxItem createOfflineScanItem(String code) {
        Log.e(PluginOutbox.LOG_TAG, "addOfflineCodeScan commented out");

        // The item is built here but not stored, so it is only sent after the caller saves it. The
        // send builds its own plugin-service call, so the web service only fills the stored columns.
        OutboxItem item = new OutboxItem(OutboxType.OfflineCodeScan, new WebService("", "", "", null), "", "", 3, "false", "false");
        item.code = code;
        item.wsDescription = "Offline code scan " + code;
        item.wsName = "Offline code scan " + code;

        return item;
    }

    /**
     * While paused, this reports nothing to send without asking the session.
     */
    public boolean hasItemsToSend() {
        Logger.log(DEBUG_ENABLED, LOG_TAG, "**** checkSendItems");
        int outboxItemTotal = 0;
        if (PluginOutbox.running) {
            outboxItemTotal = session.getOutboxItemTotal();
        }

        Logger.log(DEBUG_ENABLED, LOG_TAG, "OLD GOT VALUE " + outboxItemTotal);
        return outboxItemTotal > 0;
    }

    /**
     * Closes the current database and opens a new handler on the same per-plugin file; the items
     * stay in that file.
     */
    public void openStore() {
        outboxStore.closeDatabase();
        outboxStore = new PluginOutboxDatabaseHandler(this.context, AppUtils.getStorageFileName(session.getPluginId()));
    }

    /**
     * Purges done and deleted items from the store; the database itself stays open.
     */
    public void closeStore() {
        outboxStore.deleteDoneAndDeletedItems();
    }


    /**
     * Logs the thumbnail entry of the given image id.
     *
     * @param origId
     * @return
     */

    public boolean inspectThumbnail(long origId) {
        Cursor cursor = null;
        Logger.log(DEBUG_ENABLED, LOG_TAG, "DeleteFile");
        try {
            Logger.log(DEBUG_ENABLED, LOG_TAG, "id : " + origId);
            String[] projection = new String[]{MediaStore.Images.Thumbnails._ID};
            // Return only the image we're looking for
            String selection = MediaStore.Images.Thumbnails.IMAGE_ID + " = " + origId + " AND " + MediaStore.Images.Thumbnails.KIND + " = 1";
            String sortOrder = null;

            cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrder);

            if (null != cursor) {
                String thumbnailPath = null;
                String[] columnNames = cursor.getColumnNames();

                Logger.log(DEBUG_ENABLED, LOG_TAG, "cursor.count : " + cursor.getCount());

                if (cursor.moveToFirst()) {

                    thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "thumbnailPath: " + thumbnailPath);

                }

                for (String columnName : columnNames) {
                    String columnValue = "";
                    try {
                        // On an empty cursor there is no current row, so the read fails and the
                        // exception message is logged as the value.
                        columnValue = cursor.getString(cursor.getColumnIndex(columnName));
                    } catch (Exception ex) {
                        columnValue = ex.getMessage();
                    }
                    Logger.log(DEBUG_ENABLED, LOG_TAG, "columnNames: " + columnName + " and " + columnValue);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    public boolean isSending() {
        return sending;
    }

    public long getSendingItemId() {
        return sendingItemId;
    }

    /**
     * Scans every stored item for a matching timestamp and returns notfound when none matches.
     */
    public OutboxStatus getItemStatus(long outboxItemId) {
        for (OutboxItem outboxItem : (ArrayList<OutboxItem>) outboxStore.getAllOutboxItems("outbox getitemstatus")) {
            if (outboxItem.timestamp == outboxItemId) {
                Logger.log(DEBUG_ENABLED, LOG_TAG, "getItemStatus, found item");
                return outboxItem.status;
            }
        }
        return OutboxStatus.notfound;
    }

    /**
     * Counts every stored item, unlike countItemsOf, which counts only active ones and is what
     * handleResult reports to the listener.
     */
    public int countItems(String who) {
        return outboxStore.getNumberOfOutboxItems(who);
    }

    public int countItemsOf(String who) {
        return outboxStore.getNumberOfActiveOutboxItems(who);
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Returns the store's item count; it takes no caller label, unlike the other counters.
     */
    public int getPendingCount() {
        return outboxStore.getOutboxItemCount();
    }

    public ArrayList getItemsFor(String who) {
        return outboxStore.getAllOutboxItems(who);
    }

}
