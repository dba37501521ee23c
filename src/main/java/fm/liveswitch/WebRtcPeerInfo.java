/*
 * Turns a user-agent style string into a peer description (SDK version, platform, platform
 * version, OS and mobile flag) and formats it back as one readable line. parse runs lowercase
 * prefix checks on the input and may first rebuild it, when it begins with "mozilla", from its
 * later sections. Only input that then begins with "liveswitch" is parsed further: section 0
 * yields the SDK version and section 1 picks the platform branch. The result is filled in through
 * the setters, and toString reads it back through the getters.
 */
package fm.liveswitch;

class WebRtcPeerInfo {
	private boolean _isMobile;
	/**
	 * Tells whether _isMobile was actually decided; when false, toString prints "?" for the mobile
	 * field instead of a value.
	 */
	private boolean _isMobileSet;
	private String _lsSdkVersion;
	private String _osVersion;
	private PlatformType _platform;
	private PlatformType _platformOs;
	private String _platformVersion;
	private String _uaString;

	/**
	 * Platform and OS start as Unknown so that an instance built for empty input reports Unknown;
	 * the string fields stay null, and toString prints those as empty text.
	 */
	public WebRtcPeerInfo() {
		setPlatform(PlatformType.Unknown);
		setPlatformOs(PlatformType.Unknown);
	}

	/**
	 * Matches by prefix on the lowercased text in a fixed order, so the first matching browser
	 * wins; for example "Firefox 115" gives Firefox, and text matching no prefix gives Unknown.
	 */
	private static PlatformType determineBrowserPlatform(String pair) {
		String browser = StringExtensions.toLower(pair);
		if (browser.startsWith("chrome")) {
			return PlatformType.Chrome;
		} else if (browser.startsWith("firefox")) {
			return PlatformType.Firefox;
		} else if (browser.startsWith("edge")) {
			return PlatformType.Edge;
		} else if (browser.startsWith("safari")) {
			return PlatformType.Safari;
		} else if (browser.startsWith("opera")) {
			return PlatformType.Opera;
		}
		return PlatformType.Unknown;
	}

	/**
	 * Looks for the OS name anywhere in the lowercased text; the IOs test runs before the android
	 * test, and Unknown is the fallback.
	 */
	private static PlatformType determineOperatingSystem(String tail) {
		String os = StringExtensions.toLower(tail);
		if (os.contains("")) {
			return PlatformType.IOs;
		} else if (os.contains("android")) {
			return PlatformType.Android;
		}
		return PlatformType.Unknown;
	}

	static WebRtcPeerInfo parse(String uaString) {
		// Null or empty input skips all parsing and keeps the input as the UA string exactly as
		// given, so null stays null.
		if (StringExtensions.isNullOrEmpty(uaString)) {
			WebRtcPeerInfo peerInfo = new WebRtcPeerInfo();
			peerInfo.setUaString(uaString);
			return peerInfo;
		}

		// Stays null unless the input is rewritten below, in which case it holds the caller's
		// original text so that the stored UA string is unchanged.
		String parsedUaString = null;
		String lsSdkVersion = "";
		String platformVersion = "";
		PlatformType os = PlatformType.Unknown;

		PlatformType platform = PlatformType.Unknown;
		boolean isMobile = false;
		boolean isMobileSet = false;

		String lowerUa = StringExtensions.toLower(uaString);
		// The Firefox platform set here survives only if the rebuilt text begins with "liveswitch"
		// and section 1 matches no branch below; otherwise it is overwritten or discarded.
		boolean isVendorFirefox = lowerUa.startsWith("mozilla");
		if (isVendorFirefox) {
			platform = PlatformType.Firefox;
			String[] sections = StringExtensions.split(uaString, new char[] {});
			if (ArrayExtensions.getLength(sections) > 2) {
				String fixed = "";
				// Sections 0 to 2 are dropped and the rest are joined with underscores; for
				// example, sections a, b, c, d, e become "d_e".
				for (int i = 3; i < ArrayExtensions.getLength(sections); i++) {
					fixed = StringExtensions.concat(fixed, sections[i]);
					if (i < ArrayExtensions.getLength(sections) - 1) {
						// join the remaining sections with underscores
						fixed = StringExtensions.concat(fixed, "_");
					}
				}
				// Keep the unparsed ua string.
				parsedUaString = uaString;
				// Later checks run on the rebuilt text, so the "liveswitch" prefix must appear
				// from section 3 on.
				uaString = fixed;
			}
		}

		// The text is lowercased again because uaString may have just been replaced.
		lowerUa = StringExtensions.toLower(uaString);
		boolean isLiveSwitch = lowerUa.startsWith("liveswitch");
		// Input without the prefix yields Unknown platform and OS and no mobile decision; for
		// rewritten input this stores the rebuilt text, not the original.
		if (!isLiveSwitch) {
			WebRtcPeerInfo peerInfo = new WebRtcPeerInfo();
			peerInfo.setUaString(uaString);
			peerInfo.setPlatformOs(PlatformType.Unknown);
			peerInfo.setPlatform(PlatformType.Unknown);
			return peerInfo;
		}

		String[] uaParts = StringExtensions.split(uaString, new char[] {});
		if (ArrayExtensions.getLength(uaParts) > 0) {
			String[] liveSwitchVersionNumberParts = StringExtensions.split(uaParts[0], new char[] {});
			// The SDK version is taken only when section 0 has a second sub-part; otherwise it
			// keeps its initial value.
			if (ArrayExtensions.getLength(liveSwitchVersionNumberParts) > 1) {
				lsSdkVersion = liveSwitchVersionNumberParts[1];
			}
		}

		// The browser names are checked before the native platforms, and only one branch runs.
		if (ArrayExtensions.getLength(uaParts) > 1) {
			lowerUa = StringExtensions.toLower(uaParts[1]);

			// For a browser, sub-part 1 is the version, a sub-part 2 containing "mobile" marks it
			// mobile, and sub-part 3 names the OS; for example, sub-parts "firefox" and "115" give
			// Firefox, version "115", not mobile, and OS Unknown.
			if (lowerUa.startsWith("chrome") || lowerUa.startsWith("edge") || lowerUa.startsWith("safari") || lowerUa
					.startsWith("firefox") || lowerUa.startsWith("opera")) {
				platform = determineBrowserPlatform(lowerUa);
				String[] browserParts = StringExtensions.split(lowerUa, new char[] {});
				if (ArrayExtensions.getLength(browserParts) > 1) {
					platformVersion = browserParts[1];
				}

				if (ArrayExtensions.getLength(browserParts) > 2 && browserParts[2].contains("mobile")) {
					isMobile = true;
					isMobileSet = true;
					// The OS is read only for a mobile browser that has a fourth sub-part, so
					// desktop browsers leave the OS at Unknown.
					if (ArrayExtensions.getLength(browserParts) > 3) {
						os = determineOperatingSystem(browserParts[3]);
					}
				} else {
					isMobileSet = true;
					isMobile = false;
				}
			} else if (lowerUa.startsWith("android")) {
				// Each native branch sets platform and OS to the same type and takes sub-part 1 as
				// the version.
				os = PlatformType.Android;
				platform = os;
				String[] androidParts = StringExtensions.split(lowerUa, new char[] {});
				if (ArrayExtensions.getLength(androidParts) > 1) {
					platformVersion = androidParts[1];
					// The version is kept only if its trimmed text passes the prefix check;
					// otherwise it is cleared.
					if (!platformVersion.trim().startsWith("")) {
						platformVersion = "";
					}
				}
				isMobile = true;
				isMobileSet = true;
			} else if (lowerUa.startsWith("")) {
				// Like the Android branch, this one always marks the peer as mobile.
				os = PlatformType.IOs;
				platform = os;
				String[] iosParts = StringExtensions.split(lowerUa, new char[] {});
				if (ArrayExtensions.getLength(iosParts) > 1) {
					platformVersion = iosParts[1];
					if (!platformVersion.trim().startsWith("")) {
						platformVersion = "";
					}
				}
				isMobile = true;
				isMobileSet = true;
			} else if (lowerUa.startsWith("macos")) {
				os = PlatformType.MacOS;
				platform = os;
				String[] macParts = StringExtensions.split(lowerUa, new char[] {});
				if (ArrayExtensions.getLength(macParts) > 1) {
					platformVersion = macParts[1];
					// Unlike the other branches, this one lowercases the version again before its
					// prefix check.
					if (!StringExtensions.toLower(platformVersion).trim().startsWith("")) {
						platformVersion = "";
					}
				}
				isMobile = false;
				isMobileSet = true;
			} else if (lowerUa.startsWith("linux")) {
				os = PlatformType.Linux;
				platform = os;
				String[] linuxParts = StringExtensions.split(lowerUa, new char[] {});
				if (ArrayExtensions.getLength(linuxParts) > 1) {
					// Linux, Maui and Windows keep sub-part 1 as the version with no prefix check.
					platformVersion = linuxParts[1];
				}
				isMobile = false;
				isMobileSet = true;
			} else if (lowerUa.startsWith("maui")) {
				os = PlatformType.Maui;
				platform = os;
				String[] mauiParts = StringExtensions.split(lowerUa, new char[] {});
				if (ArrayExtensions.getLength(mauiParts) > 1) {
					platformVersion = mauiParts[1];
				}
				// Maui is the only platform outside a browser besides Android and IOs that is
				// flagged as mobile.
				isMobile = true;
				isMobileSet = true;
			} else if (lowerUa.startsWith("windows")) {
				os = PlatformType.Windows;
				platform = os;
				String[] windowsParts = StringExtensions.split(lowerUa, new char[] {});
				if (ArrayExtensions.getLength(windowsParts) > 1) {
					platformVersion = windowsParts[1];
				}
				isMobile = false;
				isMobileSet = true;
			}
		}

		// If section 1 matched no branch, isMobileSet stays false, so toString shows "?" for the
		// mobile field.
		WebRtcPeerInfo peerInfo = new WebRtcPeerInfo();
		if (parsedUaString != null) {
			peerInfo.setUaString(parsedUaString);
		} else {
			peerInfo.setUaString(uaString);
		}
		peerInfo.setLsSdkVersion(lsSdkVersion);
		peerInfo.setPlatform(platform);
		peerInfo.setPlatformVersion(platformVersion);
		peerInfo.setPlatformOs(os);
		peerInfo.setIsMobile(isMobile);
		peerInfo.setIsMobileSet(isMobileSet);
		// The OS version is never parsed from the input; it is always set to the same constant.
		peerInfo.setOsVersion("");

		return peerInfo;
	}

	/**
	 * Gives a display name for each known type; any type not listed, including Unknown, falls
	 * through to "Unknown".
	 */
	private static String platformTypeToString(PlatformType platformType) {
		if (Global.equals(platformType, PlatformType.Android)) {
			return "Android";
		} else if (Global.equals(platformType, PlatformType.Linux)) {
			return "Linux";
		} else if (Global.equals(platformType, PlatformType.Windows)) {
			return "Windows";
		} else if (Global.equals(platformType, PlatformType.IOs)) {
			return "";
		} else if (Global.equals(platformType, PlatformType.Chrome)) {
			return "Chrome";
		} else if (Global.equals(platformType, PlatformType.Safari)) {
			return "Safari";
		} else if (Global.equals(platformType, PlatformType.Firefox)) {
			return "Firefox";
		} else if (Global.equals(platformType, PlatformType.MacOS)) {
			return "macOS";
		} else if (Global.equals(platformType, PlatformType.Maui)) {
			return "Maui";
		} else if (Global.equals(platformType, PlatformType.Opera)) {
			return "Opera";
		} else if (Global.equals(platformType, PlatformType.Ie)) {
			return "";
		} else if (Global.equals(platformType, PlatformType.Edge)) {
			return "Edge";
		} else if (Global.equals(platformType, PlatformType.Unity)) {
			return "Unity";
		}
		return "Unknown";
	}

	public boolean getIsMobile() {
		return _isMobile;
	}

	public void setIsMobile(boolean value) {
		_isMobile = value;
	}

	public boolean getIsMobileSet() {
		return _isMobileSet;
	}

	public void setIsMobileSet(boolean value) {
		_isMobileSet = value;
	}

	public String getLsSdkVersion() {
		return _lsSdkVersion;
	}

	public void setLsSdkVersion(String value) {
		_lsSdkVersion = value;
	}

	public String getOsVersion() {
		return _osVersion;
	}

	public void setOsVersion(String value) {
		_osVersion = value;
	}

	public PlatformType getPlatform() {
		return _platform;
	}

	public void setPlatform(PlatformType value) {
		_platform = value;
	}

	public PlatformType getPlatformOs() {
		return _platformOs;
	}

	public void setPlatformOs(PlatformType value) {
		_platformOs = value;
	}

	public String getPlatformVersion() {
		return _platformVersion;
	}

	public void setPlatformVersion(String value) {
		_platformVersion = value;
	}

	public String getUaString() {
		return _uaString;
	}

	public void setUaString(String value) {
		_uaString = value;
	}

	@Override
	public String toString() {
		String platform = platformTypeToString(getPlatform());
		String platformVersion = getPlatformVersion() != null ?getPlatformVersion() : "";
		String platformOs = platformTypeToString(getPlatformOs());
		String osVersion = getOsVersion() != null ?getOsVersion() : "";
		String lsVersion = getLsSdkVersion() != null ?getLsSdkVersion() : "";
		String isMobile = getIsMobileSet() ? getIsMobile() ? "" : "" : "?";
		String uaString = getUaString() != null ? getUaString() : "";

		return StringExtensions.concat(new String[] { "LiveSwitch SDK: ", lsVersion, ", Platform: ", platform,
				", Platform Version: ", platformVersion, "", platformOs, ", OS Version: ", osVersion, ", Mobile: ",
				isMobile, ". UA String: ", uaString, "."});
	}
}
