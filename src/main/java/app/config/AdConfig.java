/*
 * Holds ad unit identifiers and on/off flags for two ad providers (the adMob and fb fields), plus
 * privacy and moreapp strings, as a mutable bean with one getter and setter per field. It
 * implements Serializable with no serialVersionUID declared, so the runtime derives one from the
 * class shape, and adding or removing fields stops earlier serialized instances from being read
 * back.
 */
package app.config;

import java.io.Serializable;

public class AdConfig implements Serializable {

    /**
     * Every string field starts as the empty string and each flag as 0, so an instance made with
     * the no-argument constructor returns non-null strings from every getter until a setter or the
     * full constructor stores null.
     */
    private String adMobAppID = "";
    private String adMobInter = "";
    private String adMobBanner = "";
    private String adMobNative = "";
    private String fbInter = "";
    private String fbBanner = "";
    private String fbNative = "";
    private String fbNativeBanner = "";
    private String privacy = "";
    private String moreapp = "";
    /**
     * The two enable flags are plain ints; nothing in this class limits them to 0 or 1 or reads
     * them, so their meaning is left to callers.
     */
    private int isfbEnable = 0;
    private int isAdmobEnable = 0;


    public AdConfig() {
    }

    /**
     * Parameter order differs from field order: the two int flags come right after fbNativeBanner
     * and before privacy and moreapp, so new AdConfig(a, b, c, d, e, f, g, h, 1, 0, p, m) sets
     * isfbEnable to 1, isAdmobEnable to 0 and privacy to p. Null arguments are stored as given.
     */
    public AdConfig(String adMobAppID, String adMobInter, String adMobBanner, String adMobNative, String fbInter, String fbBanner, String fbNative, String fbNativeBanner, int isfbEnable, int isAdmobEnable, String privacy, String moreapp) {
        this.adMobAppID = adMobAppID;
        this.adMobInter = adMobInter;
        this.adMobBanner = adMobBanner;
        this.adMobNative = adMobNative;
        this.fbInter = fbInter;
        this.fbBanner = fbBanner;
        this.fbNative = fbNative;
        this.fbNativeBanner = fbNativeBanner;
        this.isfbEnable = isfbEnable;
        this.isAdmobEnable = isAdmobEnable;
        this.privacy = privacy;
        this.moreapp = moreapp;
    }

    public String getAdMobAppID() {
        return adMobAppID;
    }

    public void setAdMobAppID(String adMobAppID) {
        this.adMobAppID = adMobAppID;
    }

    public String getAdMobInter() {
        return adMobInter;
    }

    public void setAdMobInter(String adMobInter) {
        this.adMobInter = adMobInter;
    }

    public String getAdMobBanner() {
        return adMobBanner;
    }

    public void setAdMobBanner(String adMobBanner) {
        this.adMobBanner = adMobBanner;
    }

    public String getAdMobNative() {
        return adMobNative;
    }

    public void setAdMobNative(String adMobNative) {
        this.adMobNative = adMobNative;
    }

    public String getFbInter() {
        return fbInter;
    }

    public void setFbInter(String fbInter) {
        this.fbInter = fbInter;
    }

    public String getFbBanner() {
        return fbBanner;
    }

    public void setFbBanner(String fbBanner) {
        this.fbBanner = fbBanner;
    }

    public String getFbNative() {
        return fbNative;
    }

    public void setFbNative(String fbNative) {
        this.fbNative = fbNative;
    }

    public String getFbNativeBanner() {
        return fbNativeBanner;
    }

    public void setFbNativeBanner(String fbNativeBanner) {
        this.fbNativeBanner = fbNativeBanner;
    }

    public int getIsfbEnable() {
        return isfbEnable;
    }

    public void setIsfbEnable(int isfbEnable) {
        this.isfbEnable = isfbEnable;
    }

    public int getIsAdmobEnable() {
        return isAdmobEnable;
    }

    public void setIsAdmobEnable(int isAdmobEnable) {
        this.isAdmobEnable = isAdmobEnable;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getMoreapp() {
        return moreapp;
    }

    public void setMoreapp(String moreapp) {
        this.moreapp = moreapp;
    }
}
