package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import net.jallanor.anysupportMobile.bonabank.R;

public class BrandUtil {

	/**
	 * 각 브랜드별 로고 이미지 변경
	 * 
	 * @param activity
	 */
	public static void applyLogo(Activity activity) {

		// All three checks return false in this class, so the logo is always applied.
		if (isKioskMode() || isMultiUser() || isScreenLocked())
			return;

		// The drawable name is "logo_" plus the customizeResouceName string. If no drawable has
		// that name, the id is 0 and the layout image is kept.
		String resourceName = "logo_" + getResourceName(activity);
		int id = getDrawableId(activity, resourceName);

		ImageView logoImageView = (ImageView) activity
				.findViewById(R.id.image_logo);

		if (id != 0 && (logoImageView != null))
			logoImageView.setBackgroundResource(id);
				
	}
	
	/**
	 * 각 브랜드별 메인 타이틀 이미지 변경
	 * 
	 * @param activity
	 */
	public static void applyMainTitle(Activity activity) {

		String resourceName = "main_title_" + getResourceName(activity);
		int id = getDrawableId(activity, resourceName);

		ImageView logoImageView = (ImageView) activity
				.findViewById(R.id.image_main_title);

		if (id != 0 && (logoImageView != null))
			logoImageView.setBackgroundResource(id);
				
	}

	public static void applyDefaultStyle(Activity activity)
	{
	}
	
	/**
	 * 각 브랜드별 디자인 리소스 네임
	 * 
	 * @param context
	 * @return
	 */
	public static String getResourceName(Context context) {
		return context.getResources().getString(R.string.customizeResouceName);
	}

	/**
	 * 각 브랜드별 명칭 변경
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isMapleBrand(Context context) {
		// Case-insensitive, so "Maple" also matches.
		return context.getResources().getString(R.string.customizeName)
				.equalsIgnoreCase("maple");
	}
	
	/**
	 * 천재 브랜드
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isChunjae(Context context) {
		return context.getResources().getString(R.string.customizeName)
				.equalsIgnoreCase("chunjae");
	}

	/**
	 * 가로 고정 브랜드
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isLandscapeBrand(Context context) {
		return false;
	}

	/**
	 * 세로 고정 브랜드
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isPortraitBrand(Context context) {
		return false;
	}

	/**
	 * 앱 삭제 감시를 하지 않는 브랜드
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isSpecialBrand(Context context) {
		return false;
	}

	/**
	 * 확장 해상도(1280) 브랜드
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isExtendedResolutionBrand(Context context) {
		return false;
	}

	/**
	 * 확장 해상도(1280) 서비스
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isExtendedResolutionService(Context context) {
		return false;
	}

	/**
	 * 레거시 모드
	 * 
	 * @return
	 */
	public static boolean isLegacyMode() {
		return false;
	}

	/**
	 * 각 브랜드별 명칭 변경
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isCedarBrand(Context context) {
		return context.getResources().getString(R.string.customizeName)
				.equalsIgnoreCase("cedar");
	}

	/**
	 * 데모 모드
	 * 
	 * @return
	 */
	public static boolean isDemoMode() {

		return false;
	}

	/**
	 * 테스트 모드
	 * 
	 * @return
	 */
	public static boolean isTestMode() {

		return false;
	}

	/**
	 * 날짜 제한 모드
	 * 
	 * @return
	 */
	public static boolean isTrialMode() {

		return false;
	}

	/**
	 * 오프라인 모드
	 * 
	 * @return
	 */
	public static boolean isOfflineMode() {

		return false;
	}

	/**
	 * 서버주소 고정모드
	 * 
	 * @return
	 */
	public static boolean isServerUrlCustomized(Context context) {

		// Only the value "use", in any case, turns this on.
		return context.getResources().getString(R.string.saveserverurl)
				.equalsIgnoreCase("use");
	}

	/**
	 * 서버 인증 모드
	 * 
	 * @return
	 */
	public static boolean isSecureAccess() {

		return true;
	}

	/**
	 * 자동로그인 모드
	 * 
	 * @return
	 */
	public static boolean isAutoLogin() {

		return true;
	}

	/**
	 * 걸러오기 메시지 수신
	 * 
	 * @return
	 */
	public static boolean isNotificationOn() {
		return true;
	}

	/**
	 * 루팅 체크를 수행할 것인가
	 * 
	 * @return
	 */
	public static boolean isRootCheckSkipped() {

		return false;
	}

	/**
	 * 키오스크 모드
	 * 
	 * @return
	 */
	public static boolean isKioskMode() {
		return false;
	}

	/**
	 * 멀티유저 모드
	 * 
	 * @return
	 */
	public static boolean isMultiUser() {
		return false;
	}

	/**
	 * 화면 잠금 모드
	 * 
	 * @return
	 */
	public static boolean isScreenLocked() {
		return false;
	}

	public static boolean isSupportEnabled() {
		return true;
	}

	/**
	 * monitor 폴더와 remote_status_monitor.properties 파일을 만들고, 파일을 새로 만들었으면 true
	 * @return
	 */
	public static boolean createMonitorStatusFile(Context context) {
		// Returns true only when the properties file was newly created. An existing file or a
		// failed creation gives false.
		boolean result = false;

		{
			String path = context.getExternalFilesDir(null).getAbsolutePath()
					+ "/monitor";
			Logger.error("AnySupport", path);
			File filepath = new File(path);
			if (!filepath.exists()) {

				try {
					filepath.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
					return result;
				}
			}
		}

		{
			// The file is created inside the monitor folder made in the block above.
			String path = context.getExternalFilesDir(null).getAbsolutePath()
					+ "/monitor/remote_status_monitor.properties";
			File filepath = new File(path);
			if (!filepath.exists()) {

				try {
					filepath.createNewFile();
					result = true;
				} catch (IOException e) {
					e.printStackTrace();
					return result;
				}
			}
		}

		return result;
	}

	private static int getDrawableId(Context context,String aDrawableName) {
		// getIdentifier returns 0 when no drawable has that name. Callers test for 0.
		return context.getResources().getIdentifier(aDrawableName,"drawable", context.getPackageName());
	}
}
