/*
 * Extends the enrollment bean with longer text fields, review state, nested education and
 * work-experience objects, lists of foreign-language entries and photos, the linked recruitment,
 * and display data such as images, vote and like markers and flag counts. Like its parent it is a
 * plain get/set bean with no logic; all fields start null, lists included, so callers check before
 * iterating.
 */
package com.drabera.liekong.models;

import java.io.Serializable;
import java.util.List;

/**
 * Only this class implements Serializable, so Java serialization writes just the fields declared
 * here; with no serialVersionUID declared, the JVM computes one from the class shape, and changing
 * fields changes it.
 */
public class EnrollWithBLOBs extends Enroll implements Serializable{
	private String importTel;//高中学校名
	private String educationType;//最终学历
	private String introduce;//自我介绍
	private String rejectReason;
	private String step;
	/**
	 * The enumeration described is not enforced here: any string can be stored.
	 */
	private String rank;//枚举类型 已淘汰（0） 队内排名 群内排名 直飞选手（本群冠军）
	private EnrollEducation eeducation;
	private EnrollWorkExperience workExperience;
	/**
	 * The list is stored by reference, so changes a caller makes to it after
	 * setEnrollForeignLanguageList show up through the getter.
	 */
	private List<EnrollForeignLanguage> enrollForeignLanguageList;
	private List<ProductPhoto> productPhotoList;//提交图片接口，六张照片+了解或是不了解空乘描述
	private Recruitment recruitment;
	private ImageVo image;//前台展示的图片
	private String voteImagePath;//投票图片路径
	private String isZan;
	private String isVote;
	private String message;
	/**
	 * colorFlag, yellow and red are set independently; nothing here keeps the flag value
	 * consistent with the counts.
	 */
	private String colorFlag;//黄红旗
	/**
	 * Stored as a string, so reading it as a count needs Integer.parseInt, and it is null while
	 * unset.
	 */
	private String yellow;//旗子数量 0代表是第一次体检  1 代表是第二次体检
	private String red;
	public ImageVo getImage() {
		return image;
	}
	public void setImage(ImageVo image) {
		this.image = image;
	}
	public String getEducationType() {
		return educationType;
	}
	public void setEducationType(String educationType) {
		this.educationType = educationType;
	}
	public String getImportTel() {
		return importTel;
	}
	public void setImportTel(String importTel) {
		this.importTel = importTel;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getRejectReason() {
		return rejectReason;
	}
	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}
	public List<EnrollForeignLanguage> getEnrollForeignLanguageList() {
		return enrollForeignLanguageList;
	}
	public void setEnrollForeignLanguageList(
			List<EnrollForeignLanguage> enrollForeignLanguageList) {
		this.enrollForeignLanguageList = enrollForeignLanguageList;
	}
	public List<ProductPhoto> getProductPhotoList() {
		return productPhotoList;
	}
	public void setProductPhotoList(List<ProductPhoto> productPhotoList) {
		this.productPhotoList = productPhotoList;
	}
	public Recruitment getRecruitment() {
		return recruitment;
	}
	public void setRecruitment(Recruitment recruitment) {
		this.recruitment = recruitment;
	}
	public String getStep() {
		return step;
	}
	public void setStep(String step) {
		this.step = step;
	}
	public EnrollEducation getEeducation() {
		return eeducation;
	}
	public void setEeducation(EnrollEducation eeducation) {
		this.eeducation = eeducation;
	}
	public EnrollWorkExperience getWorkExperience() {
		return workExperience;
	}
	public void setWorkExperience(EnrollWorkExperience workExperience) {
		this.workExperience = workExperience;
	}
	public String getVoteImagePath() {
		return voteImagePath;
	}
	public void setVoteImagePath(String voteImagePath) {
		this.voteImagePath = voteImagePath;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getIsZan() {
		return isZan;
	}
	public void setIsZan(String isZan) {
		this.isZan = isZan;
	}
	public String getIsVote() {
		return isVote;
	}
	public void setIsVote(String isVote) {
		this.isVote = isVote;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getColorFlag() {
		return colorFlag;
	}
	public void setColorFlag(String colorFlag) {
		this.colorFlag = colorFlag;
	}
	public String getYellow() {
		return yellow;
	}
	public void setYellow(String yellow) {
		this.yellow = yellow;
	}
	public String getRed() {
		return red;
	}
	public void setRed(String red) {
		this.red = red;
	}
	
	
}
