/*
 * Serializable record of one app's catalog and membership data, exposed through getters only.
 * Nothing in the class assigns fields beyond their initial values, so they are filled from outside
 * these methods. The shop URL and description getters turn null into an empty string, while the
 * other getters return fields as stored. getImageUrl chooses a title image URL by pixel size from
 * a map whose keys are sizes written as decimal strings.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App implements Serializable {
	private static final long serialVersionUID = -542554398700687959L;
	/**
	 * Every key must parse as an int; getImageUrl calls Integer.parseInt on each one and throws
	 * NumberFormatException otherwise.
	 */
	private Map<String, String> titleImgUrls = new HashMap<String, String>();
	private long appId;
	private String mobileLaunchInfo;
	private String appTitle;
	
	/**
	 * Until assigned, a new instance reports no Android or iOS availability but reports adult
	 * authentication as required (Y).
	 */
	private YN androidYn = YN.N;
	private YN iosYn = YN.N;
	private YN adultAuthYn = YN.Y;
	private Date releaseDt;
	private YN leaderboardYn;
	private YN achievementYn;
	private long totalMembers;
	private String developerName;
	private Date lastLoginDt;
	private Date loginDt;
	private String shopUrl;
	private String shortShopUrl;
	private String longDesc;
	private String shortDesc;
	private String publisherName;
	private YN forumYn;
	private String ratingAvg;
	private int appPrice;
	private String appCategoryTitle;
	private int point;
	private YN installAppMissionYn;
	private Date lastUpdated;
	private String publisher;

	public String getDeveloperName() {
		return developerName;
	}

	public long getAppId() {
		return appId;
	}

	public String getMobileLaunchInfo() {
		return mobileLaunchInfo;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public YN getAdultAuthYn() {
		return adultAuthYn;
	}

	public Date getReleaseDt() {
		return releaseDt;
	}
	
	public YN getLeaderboardYn() {
		return leaderboardYn;
	}

	public YN getAchievementYn() {
		return achievementYn;
	}

	public long getTotalMembers() {
		return totalMembers;
	}
	
	public Date getLastLoginDt() {
		return lastLoginDt;
	}
	
	public Date getLoginDt() {
		return loginDt;
	}
	
	public String getShortShopUrl() {
		// Null becomes an empty string here and in the next three getters, so callers can
		// concatenate or measure these texts without null checks.
		return shortShopUrl == null ? "" : shortShopUrl;
	}
	
	public String getShopUrl() {
		return shopUrl == null ? "" : shopUrl;
	}

	public String getShortDesc() {
		return shortDesc == null ? "" : shortDesc;
	}
	
	public String getLongDesc() {
		return longDesc == null ? "" : longDesc;
	}


	@Override
	public String toString() {
		// Covers every field except publisher.
		return "App [appId=" + appId + ", mobileLaunchInfo=" + mobileLaunchInfo + ", appTitle=" + appTitle
				+ ", androidYn=" + androidYn + ", iosYn=" + iosYn + ", adultAuthYn=" + adultAuthYn + ", releaseDt="
				+ releaseDt + ", leaderboardYn=" + leaderboardYn + ", achievementYn=" + achievementYn
				+ ", totalMembers=" + totalMembers + ", developerName=" + developerName + ", lastLoginDt="
				+ lastLoginDt + ",loginDt=" + loginDt + ", shortShopUrl=" + shortShopUrl + ", shopUrl=" + shopUrl
				+ ", longDesc=" + longDesc + ", shortDesc=" + shortDesc + ", publisherName=" + publisherName
				+ ", titleImgUrls=" + titleImgUrls + ", forumYn=" + forumYn + ", ratingAvg=" + ratingAvg + ", appPrice="
				+ appPrice + ", appCategoryTitle=" + appCategoryTitle + ", point=" + point + ", installAppMissionYn="
				+ installAppMissionYn + ", lastUpdated=" + lastUpdated + "]";
	}

	/**
	 * imageSize에 따라 적합 사이즈 url 반환
	 * 
	 * @param imageSize
	 *            요청 이미지 사이즈
	 * @return 적절 사이즈의 img url
	 */
	public String getImageUrl(int imageSize) {
		if (titleImgUrls == null || titleImgUrls.isEmpty())
			return null;

		// img url의 key값들을 리스트로 저장
		List<Integer> numList = new ArrayList<Integer>();
		for (String num : titleImgUrls.keySet()) {
			// Parsing the keys allows a numeric sort; a string sort would order "128" before "64".
			numList.add(Integer.parseInt(num));
		}

		// 정렬 후 역순으로 변환
		Collections.sort(numList);
		// Descending order means the first size not above imageSize is the largest one that fits.
		Collections.reverse(numList);

		// 파라미터 이하 사이즈의 img url 탐색.
		// 없으면 0, 있으면 해당 size
		Integer len = 0;
		// Example with keys "64", "128" and "256": imageSize 200 scans 256, 128 and stops at 128;
		// imageSize 50 finds nothing and len stays 0.
		for (Integer num : numList) {
			if (num <= imageSize) {
				len = num;
				break;
			}
		}

		// 없으면 최대 사이즈의 img url return
		if (len.intValue() == 0) {
			if (numList.size() != 0) {
				return titleImgUrls.get(numList.get(0).toString()).toString();
			} else {
				return null;
			}
		}
		// 적절 사이즈의 img url return
		return titleImgUrls.get(len.toString()).toString();
	}
	
	public YN getAndroidYn() {
		return androidYn;
	}
	
	public YN getIosYn() {
		return iosYn;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public YN getForumYn() {
		return forumYn;
	}

	public String getRatingAvg() {
		return ratingAvg;
	}

	public int getAppPrice() {

		return appPrice;
	}

	public String getAppCategoryTitle() {
		return appCategoryTitle;
	}

	public int getPoint() {
		return point;
	}

	public YN getInstallAppMissionYn() {
		return installAppMissionYn;
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}

	public String getPublisher() {
		// Held separately from publisherName; each has its own getter.
		return publisher;
	}
	
}
