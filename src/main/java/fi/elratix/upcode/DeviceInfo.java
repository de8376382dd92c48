package fi.elratix.upcode;

/**
 * Device and scanner facts for the about screen's scanner-info dialog: mainActivity sets the
 * device part, the frame decoder (CameraExtras) the image and scan part.
 */
public class DeviceInfo
{
	public static String startDateTime = "";
	public static String deviceModel = "";
	public static String manufacturer = "";
	public static String androidVersion = "";
	public static String brand = "";

	/**
	 * Whether the frames come from the front-facing camera.
	 */
	public static boolean ff = false;
	public static int imageWidth = 0;
	public static int imageHeight = 0;
	public static String imageFormat = "";
	public static int scanWidth = 0;
	public static int scanHeight = 0;
	public static int scanMaxWidth = 0;
	public static int scanMaxHeight = 0;

	/**
	 * Codes found, and frames decoded.
	 */
	public static int scan2Count = 0;
	public static int scan2Total = 0;
}
