/*
 * Holds one enrollment record as a mutable bean: personal, contact and health details, audit and
 * check fields, and the codes, groups and sign-in times of two exam rounds. Every field is private
 * and reached only through a matching get/set pair, so JavaBean-style tools map each property by
 * the name after get or set. No constructor is declared, so a new instance starts with every field
 * null, including the Integer age. Nothing here validates, trims or converts a value; whatever a
 * setter receives, null included, the getter returns as is.
 */
package com.drabera.liekong.models;

/**
 * Does not implement Serializable, so when a subclass instance goes through Java serialization the
 * fields declared here are not written, and on reading they come back null from this class's
 * implicit no-arg constructor.
 */
public class Enroll {
	/**
	 * Kept as a String, so compare ids with equals; == tests reference identity and can be false
	 * for equal text.
	 */
	private String id;
	private String name;
	private String nickname;
	/**
	 * The only boxed numeric field: unboxing it while unset, as in int a = getAge(), throws
	 * NullPointerException, so check for null first.
	 */
	private Integer age;
	private String sex;
	private String cityid;
	private String endhnatime;
	/**
	 * Height and weight are text, not numbers; any range check or arithmetic needs a parse first,
	 * e.g. Integer.parseInt("170") gives 170, while a value such as "170cm" throws
	 * NumberFormatException.
	 */
	private String height;
	private String weight;
	private String horoscope;
	private String parterId;
	private String recruitmentId;
	/**
	 * Counts such as pollnum and zannum are held as text, so sorting them as strings puts "10"
	 * before "9"; parse them to order by value.
	 */
	private String pollnum;
	/**
	 * Separate from zanNum below: the names differ only in case, each has its own field and
	 * accessor pair, and setting one leaves the other unchanged.
	 */
	private String zannum;
	/**
	 * Timestamps and dates in this class are plain strings with no format enforced here, so
	 * comparing two of them as text orders them correctly only if both use the same zero-padded
	 * layout.
	 */
	private String createTime;
	private String updateTime;
	private String auditStatus;
	private String birthday;
	private String nation;
	private String origin;
	private String ismary;
	private String workplace;
	private String orderpart;//所属部门
	private String politics;
	private String cardid;
	private String education;
	private String graduationDate;
	private String reportingDate;
	private String fixedLine;
	private String telphone;
	private String visionleft;
	private String visionright;
	/**
	 * Yes/no answers like this one and the isagree fields are strings, so their accepted values
	 * are fixed by whatever writes them, not by this class.
	 */
	private String isColorBlindness;//是否色盲
	private String medicalHistory;//病史
	private String medicalHistoryDesc;
	private String mentality;
	private String foreignLanguages;//外语水平
	private String foreignLanguagesOther;
	/**
	 * Nothing here ties hnapost and hnatime to this value; a caller that needs them filled only
	 * when it is set must check that itself.
	 */
	private String isworkathna;//是否曾在集团工作过，工作过则填写部门和入职时间
	private String hnapost;//工作部门
	private String hnatime;//入职时间
	private String informationFrom;//信息来源
	private String informationFromDesc;
	private String isagreeStatement;//对申明是否同意
	private String isagreeImportantStatement;
	private String zanNum;
	private String tiketNum;//投票编码
	private String voteCode;//航彩投票编码
	private String firstExamCode;//第一次考核编号
	/**
	 * Its accessors keep this spelling, getSecodeExamCode and setSecodeExamCode, so bean property
	 * mapping uses the name secodeExamCode.
	 */
	private String secodeExamCode;//第二次考核编号
	private String codeFromGroup;//群点赞号生成的编号
	/**
	 * Round-one and round-two data sit in parallel field sets (team, number, sign-in date, sign
	 * check); code that handles one round touches only that round's set.
	 */
	private String firstTeam;//第一次体检分组
	private String firstNum;//第一次考核号
	private String secondTeam;//第二次体检分组
	private String secondNum;//第二次考核号
	private String firstSigninDate;//第一次体检签到时间
	private String secondSigninDate;//第二次体检签到时间
	/**
	 * Each of the five check fields below is an independent string; this class keeps no order
	 * between them, so any required review sequence lives in the code that sets them.
	 */
	private String leaderCheck;//领队审核
	private String enrollCheck;//报名信息审核
	private String imageCheck;//上传图片审核
	private String englishCheck;//上传英语证书审核
	private String secondCheck;//上传复试成绩单审核
	/**
	 * The sign check fields are stored apart from the sign-in dates; setting a date does not set
	 * its check field.
	 */
	private String firstSignCheck;//是否签到
	private String secondSignCheck;//是否签到
	
	/**
	 * Getters return the stored reference directly and setters overwrite it with no copy or check;
	 * every pair below follows the same pattern.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	/**
	 * Returns Integer, not int, so an unset age comes back as null instead of 0.
	 */
	public Integer getAge() {
		return age;
	}
	/**
	 * Accepts null, which clears the age; an int argument is autoboxed, so setAge(25) stores
	 * Integer 25.
	 */
	public void setAge(Integer age) {
		this.age = age;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public String getEndhnatime() {
		return endhnatime;
	}
	public void setEndhnatime(String endhnatime) {
		this.endhnatime = endhnatime;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getHoroscope() {
		return horoscope;
	}
	public void setHoroscope(String horoscope) {
		this.horoscope = horoscope;
	}
	public String getParterId() {
		return parterId;
	}
	public void setParterId(String parterId) {
		this.parterId = parterId;
	}
	public String getRecruitmentId() {
		return recruitmentId;
	}
	public void setRecruitmentId(String recruitmentId) {
		this.recruitmentId = recruitmentId;
	}
	public String getPollnum() {
		return pollnum;
	}
	public void setPollnum(String pollnum) {
		this.pollnum = pollnum;
	}
	public String getZannum() {
		return zannum;
	}
	public void setZannum(String zannum) {
		this.zannum = zannum;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getAuditStatus() {
		return auditStatus;
	}
	public void setAuditStatus(String auditStatus) {
		this.auditStatus = auditStatus;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getNation() {
		return nation;
	}
	public void setNation(String nation) {
		this.nation = nation;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public String getIsmary() {
		return ismary;
	}
	public void setIsmary(String ismary) {
		this.ismary = ismary;
	}
	public String getWorkplace() {
		return workplace;
	}
	public void setWorkplace(String workplace) {
		this.workplace = workplace;
	}
	public String getOrderpart() {
		return orderpart;
	}
	public void setOrderpart(String orderpart) {
		this.orderpart = orderpart;
	}
	public String getPolitics() {
		return politics;
	}
	public void setPolitics(String politics) {
		this.politics = politics;
	}
	public String getCardid() {
		return cardid;
	}
	public void setCardid(String cardid) {
		this.cardid = cardid;
	}
	public String getEducation() {
		return education;
	}
	public void setEducation(String education) {
		this.education = education;
	}
	public String getGraduationDate() {
		return graduationDate;
	}
	public void setGraduationDate(String graduationDate) {
		this.graduationDate = graduationDate;
	}
	public String getReportingDate() {
		return reportingDate;
	}
	public void setReportingDate(String reportingDate) {
		this.reportingDate = reportingDate;
	}
	public String getFixedLine() {
		return fixedLine;
	}
	public void setFixedLine(String fixedLine) {
		this.fixedLine = fixedLine;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	public String getVisionleft() {
		return visionleft;
	}
	public void setVisionleft(String visionleft) {
		this.visionleft = visionleft;
	}
	public String getVisionright() {
		return visionright;
	}
	public void setVisionright(String visionright) {
		this.visionright = visionright;
	}
	/**
	 * Because the field is a String, the getter uses get rather than is, and bean tools see the
	 * property as isColorBlindness.
	 */
	public String getIsColorBlindness() {
		return isColorBlindness;
	}
	public void setIsColorBlindness(String isColorBlindness) {
		this.isColorBlindness = isColorBlindness;
	}
	public String getMedicalHistory() {
		return medicalHistory;
	}
	public void setMedicalHistory(String medicalHistory) {
		this.medicalHistory = medicalHistory;
	}
	public String getMedicalHistoryDesc() {
		return medicalHistoryDesc;
	}
	public void setMedicalHistoryDesc(String medicalHistoryDesc) {
		this.medicalHistoryDesc = medicalHistoryDesc;
	}
	public String getMentality() {
		return mentality;
	}
	public void setMentality(String mentality) {
		this.mentality = mentality;
	}
	public String getForeignLanguages() {
		return foreignLanguages;
	}
	public void setForeignLanguages(String foreignLanguages) {
		this.foreignLanguages = foreignLanguages;
	}
	public String getForeignLanguagesOther() {
		return foreignLanguagesOther;
	}
	public void setForeignLanguagesOther(String foreignLanguagesOther) {
		this.foreignLanguagesOther = foreignLanguagesOther;
	}
	public String getIsworkathna() {
		return isworkathna;
	}
	public void setIsworkathna(String isworkathna) {
		this.isworkathna = isworkathna;
	}
	public String getHnapost() {
		return hnapost;
	}
	public void setHnapost(String hnapost) {
		this.hnapost = hnapost;
	}
	public String getHnatime() {
		return hnatime;
	}
	public void setHnatime(String hnatime) {
		this.hnatime = hnatime;
	}
	public String getInformationFrom() {
		return informationFrom;
	}
	public void setInformationFrom(String informationFrom) {
		this.informationFrom = informationFrom;
	}
	public String getInformationFromDesc() {
		return informationFromDesc;
	}
	public void setInformationFromDesc(String informationFromDesc) {
		this.informationFromDesc = informationFromDesc;
	}
	public String getIsagreeStatement() {
		return isagreeStatement;
	}
	public void setIsagreeStatement(String isagreeStatement) {
		this.isagreeStatement = isagreeStatement;
	}
	public String getIsagreeImportantStatement() {
		return isagreeImportantStatement;
	}
	public void setIsagreeImportantStatement(String isagreeImportantStatement) {
		this.isagreeImportantStatement = isagreeImportantStatement;
	}
	/**
	 * JavaBean naming turns getZannum into property zannum and getZanNum into zanNum, so the two
	 * stay distinct to introspection-based tools.
	 */
	public String getZanNum() {
		return zanNum;
	}
	public void setZanNum(String zanNum) {
		this.zanNum = zanNum;
	}
	public String getTiketNum() {
		return tiketNum;
	}
	public void setTiketNum(String tiketNum) {
		this.tiketNum = tiketNum;
	}
	public String getVoteCode() {
		return voteCode;
	}
	public void setVoteCode(String voteCode) {
		this.voteCode = voteCode;
	}
	public String getFirstExamCode() {
		return firstExamCode;
	}
	public void setFirstExamCode(String firstExamCode) {
		this.firstExamCode = firstExamCode;
	}
	public String getSecodeExamCode() {
		return secodeExamCode;
	}
	public void setSecodeExamCode(String secodeExamCode) {
		this.secodeExamCode = secodeExamCode;
	}
	public String getCodeFromGroup() {
		return codeFromGroup;
	}
	public void setCodeFromGroup(String codeFromGroup) {
		this.codeFromGroup = codeFromGroup;
	}
	public String getFirstTeam() {
		return firstTeam;
	}
	public void setFirstTeam(String firstTeam) {
		this.firstTeam = firstTeam;
	}
	public String getFirstNum() {
		return firstNum;
	}
	public void setFirstNum(String firstNum) {
		this.firstNum = firstNum;
	}
	public String getSecondTeam() {
		return secondTeam;
	}
	public void setSecondTeam(String secondTeam) {
		this.secondTeam = secondTeam;
	}
	public String getSecondNum() {
		return secondNum;
	}
	public void setSecondNum(String secondNum) {
		this.secondNum = secondNum;
	}
	public String getFirstSigninDate() {
		return firstSigninDate;
	}
	public void setFirstSigninDate(String firstSigninDate) {
		this.firstSigninDate = firstSigninDate;
	}
	public String getSecondSigninDate() {
		return secondSigninDate;
	}
	public void setSecondSigninDate(String secondSigninDate) {
		this.secondSigninDate = secondSigninDate;
	}
	public String getLeaderCheck() {
		return leaderCheck;
	}
	public void setLeaderCheck(String leaderCheck) {
		this.leaderCheck = leaderCheck;
	}
	public String getEnrollCheck() {
		return enrollCheck;
	}
	public void setEnrollCheck(String enrollCheck) {
		this.enrollCheck = enrollCheck;
	}
	public String getImageCheck() {
		return imageCheck;
	}
	public void setImageCheck(String imageCheck) {
		this.imageCheck = imageCheck;
	}
	public String getEnglishCheck() {
		return englishCheck;
	}
	public void setEnglishCheck(String englishCheck) {
		this.englishCheck = englishCheck;
	}
	public String getSecondCheck() {
		return secondCheck;
	}
	public void setSecondCheck(String secondCheck) {
		this.secondCheck = secondCheck;
	}
	public String getFirstSignCheck() {
		return firstSignCheck;
	}
	public void setFirstSignCheck(String firstSignCheck) {
		this.firstSignCheck = firstSignCheck;
	}
	public String getSecondSignCheck() {
		return secondSignCheck;
	}
	/**
	 * Since every field is private, a field added to this class is reachable only once it gets its
	 * own get/set pair like this one.
	 */
	public void setSecondSignCheck(String secondSignCheck) {
		this.secondSignCheck = secondSignCheck;
	}
	
	
}
