/*
 * Enumerates task kinds, each with a fixed integer code.
 */
package fi.elratix.plugin;

public enum TaskType {
    None(10000),
    myDebug(10001),
    WaitTask(10002),
    DoUpCodeTask(10003),
    Scan2DTask(10004),
    ImageTask(10005),
    VideoTask(10006),
    AudioTask(10007),
    SendFileTask(10008),
    WsTask(10009),
    TimeTask(10010),
    InputTextTask(10011),
    ShowImageTask(10012),
    ImeiTask(10013),
    OpenFileTask(10014),
    MenuItemSelectedTask(10015),
    SetSessionTask(10016),
    SubstringTask(10017),
    PlayAudioTask(10018),
    IFTask(10019),
    Test1Task(10020),
    Test2Task(10021),
    Test3Task(10022),
    Test4Task(10023),
    Test5Task(10024),
    Test6Task(10025),
    Test9Task(10026),
    UpdateOnlineValueTask(10027),
    GetOnlineValuesTask(10028),
    SetUrlForWebViewTask(10029),
    LaunchMainmenuItem(10030),
    LaunchTask(10031),
    GenerateCodeTask(10032),
    GpsTask(10033),
    RunMenuItemTask(10034),
    ScreenMessageTask(10035),
    AttachFileTask(10036),
    WWWTask(10037),
    RangeTask(10038),
    LaunchMenuTask(10039),
    InputFormTask(10040),
    LogoutTask(10041),
    OnlineContentTask(10042),
    OnlineMenuTask2(10043),
    OnlineMenuTask(10044),
    OutboxItemStatusTask(10045),
    OutboxReturnTask(10046),
    CloseMenuTask(10047),
    MathTask(10048),
    DeactivatePluginTask(10049),
    ShowVideo(10050),
    TipAFriendTask(10051),
    Test7Task(10052);

    /**
     * Codes run consecutively from 10000 for None to 10052 for Test7Task, so each equals 10000
     * plus the constant's declaration position and no two repeat; for example, ImageTask at
     * position 5 has 10005.
     */
    private final int code;

	TaskType(int code) {
        this.code = code;
    }
	/**
	 * Unlike ordinal(), this fixed code would not change if the constants were reordered.
	 */
	public int getCode() {
		return this.code;
	}
}
