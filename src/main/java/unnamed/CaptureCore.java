/*
 * Base for screen-capture engines: the constructor fills a CaptureConfig from the real screen size
 * and fixed defaults, and subclasses implement capture start, stop, reset, release and point
 * sending. calcScreenCaptureScale writes a scale factor into the shared RemoteControlConfig
 * singleton, and calcQuality reads that same scaleX, so the scale has to be computed first. Both
 * cap the longer screen side at 1024, or 1280 on long screens when the brand, service or
 * auto-login checks pass.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;

public abstract class CaptureCore extends CaptureBase implements ControlEventListener{

	// 화면 프레임 송수신 이벤트 리스너
	public interface FrameListener {
		public void onFrame(byte[] data, int size, int rotation, int format);
		public void onState(boolean state);
	}

	// 설정객체
	protected CaptureConfig config = null;

	// 전역 콘텍스트
	protected Context context = null;
	
	// 프레임 송수신 이벤트 리스너
	protected FrameListener listener = null;

	// 현재 동작 여부
	protected boolean running = false;
	
	public boolean isRunning(){
		return running;
	}
	
	@Override
	public boolean denyStopApplication(String packageName) {
		
		// Logs the package name and returns false for every package.
		Logger.error("AnySupport", String.format("[Main] CoreManager - stopApplication : not permitted <packageName : %s>", packageName));
		return false;
	}

	@Override
	public boolean denyUninstallApplication(String packageName) {

		Logger.error("AnySupport", String.format("[Main] CoreManager - unInstallApplication : not permitted <packageName : %s>", packageName));
		return false;
	}
	
	// 생성자
	protected CaptureCore(Context context, FrameListener listener) {		
		this.context = context;
		this.listener = listener;
		config = new CaptureConfig();
		// The short cast wraps any dimension above 32767.
		config.videoWidth = (short)MainUtils.getRealScreenSize(this.context).x;
		config.videoHeight = (short)MainUtils.getRealScreenSize(this.context).y;
		config.format = 32;
		config.cropLeft = 8;
		config.cropTop = 8;
		config.cropRight = 8;
		config.cropBottom = 8;
		config.rotation = 0;
		config.flags = 8;
		config.mode = 16;
		config.quality = 24;
		// Integer math: a 1080x2340 screen with format 32 gives 1080*2340*32/8 = 10,108,800.
		config.bitrate = config.videoWidth*config.videoHeight*config.format/8;
		config.frameRate = config.videoWidth;		
	}
	
	// 설정객체 얻기
	public CaptureConfig getConfig() {
		return config;
	}
	
	/**
	 * Returns a percentage from 30 to 100, and the four parameters are not read. The first capture
	 * mode tested always gets 60. Otherwise an unscaled capture (scaleX 1.0) gets a share of
	 * limitMax, any scaled capture gets 100, and kiosk, multi-user or locked screens are forced to
	 * 100.
	 */
	public int calcQuality(int screenWidth, int screenHeight, int viewerWidth, int viewerHeight){
		int quality;	
		RemoteControlConfig settings = RemoteControlConfig.getInstance();
		
		if(settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD){
			quality = 60;
		}else {
			if(settings.scaleX == 1.0){
				int limitMax = 1024;

				Point resolution = MainUtils.getRealScreenSize(context);			
				int maxResolution = Math.max(resolution.x, resolution.y);
				
			    if(BrandUtil.isExtendedResolutionBrand(context) && MainUtils.isLongScreen(context) ||
			    	BrandUtil.isExtendedResolutionService(context) && MainUtils.isLongScreen(context) ||
			    	BrandUtil.isAutoLogin() && MainUtils.isLongScreen(context)){
			    	
					limitMax = 1280;
				}
							
				// 기준 해상도 대비 비율(%)을 10 단위로 올림
				int scale = 100;
				if(limitMax < maxResolution) {
					// With limitMax 1024 and a 2340 side, 102400/2340 truncates to 43.
					scale = ((limitMax*100)/maxResolution);
				}
				
				// 43 gives ceil(4.3) = 5, and *10/10 leaves it at 5, so the result is 50.
				quality = ((int)Math.ceil(scale/10.0)*10/10)*10;
				if(quality <= 30){
					quality = 30;
				}else if(quality >= 100) {
					quality = 100;
				}
			}else {
				quality = 100;
			}
			
			//키오스크, 로그인 화면에서 원본 해상도
			if(BrandUtil.isKioskMode() || BrandUtil.isMultiUser() || BrandUtil.isScreenLocked() ){
				quality = 100;
			}
		}
		
		return quality;
	}
	
	/**
	 * Outside kiosk, multi-user and lock screens, scaleX is the longest side over limitMax, never
	 * below 1.0. For example 2340/1024 gives about 2.285. In those three states, scaleX becomes
	 * 1.25 only when the longest side is at least 1280, and otherwise keeps its previous value.
	 */
	protected void calcScreenCaptureScale(){
		int limitMax = 1024;
		Point resolution = MainUtils.getRealScreenSize(context);			
		int maxResolution = Math.max(resolution.x, resolution.y);
		RemoteControlConfig settings = RemoteControlConfig.getInstance();
		
		
	    if(BrandUtil.isExtendedResolutionBrand(context) && MainUtils.isLongScreen(context) ||
		    BrandUtil.isExtendedResolutionService(context) && MainUtils.isLongScreen(context) ||
	    	BrandUtil.isAutoLogin() && MainUtils.isLongScreen(context)){
	    	
			limitMax = 1280;
		}

	    if(!BrandUtil.isKioskMode() && !BrandUtil.isMultiUser() && !BrandUtil.isScreenLocked()){
	    	if(limitMax >= maxResolution) {
	    		settings.scaleX = 1.0;
	    	}else {
	    		settings.scaleX = ((double)maxResolution/(double)limitMax);
	    	}
	    	    	    
	    	if(settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD){
	    		settings.scaleX = 1.0;
	    	}
	    	
	    	if(settings.scaleX < 1.0){
	    		settings.scaleX = 1.0;
		    }
	    }else {
	    	//키오스크, 로그인화면
	    	if(maxResolution >= 1280) {
	    		settings.scaleX = 1.25;
	    	}
	    }
	    
	    Logger.error("AnySupport", String.format("[Main] calScreenCaptureScale <scale : %f><isTablet : %b>", settings.scaleX, MainUtils.isLongScreen(context)));
	}
		
	// 화면 송수신 시작
	public abstract void startCapture();
		
	// 좌표 전송
	public abstract void sendPoint(int x, int y);
	
	// 화면 송수신 종료
	public abstract void stopCapture();
	
	// 화면 송수신 객체 제거
	public abstract void release();	
	
	// 화면 송수신 객체 리셋
	public abstract void reset();

}
