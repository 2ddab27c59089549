/*
 * Catalog of device models, each carrying a code, factory label, operating system category, model
 * type, version and description; ClientConstants.SYSTEM defaults to DEFAULT_ANDROID. getType maps
 * a code back to its constant by scanning values(). The public setters mutate the constants
 * themselves, which are single shared instances, so any change is seen by every user in the JVM.
 */
package com.eldaria.iot.client.core.constants;

/** 单机 - 设备枚举 */
public enum EnumEquipSystem {

	/**
	 * 默认 - 安卓
	 */
	DEFAULT_ANDROID("0", "系统默认", EnumSystem.ANDROID, "DEFAULT-ANDROID", "1.0", "系统默认安卓型"),
	/**
	 * 默认 - 单片机
	 */
	DEFAULT_MCU("1", "系统默认", EnumSystem.MCU, "DEFAULT-MCU", "1.0", "系统默认单片机型"),
	/**
	 * 售货机1型 - 单片机 <br/> - 带串口屏，屏上下单，主板存数据并有自带后台
	 */
	MIQUAN_MCU_1("2", "样例售货机", EnumSystem.MCU, "MCU-1", "1.0", "单片机1型 - 带串口屏，屏上下单，主板存数据并有自带后台"),
	/**
	 * 售货机2型 - 单片机 <br/> - 不带屏，通过微信扫码下单
	 */
	MIQUAN_MCU_2("3", "样例售货机", EnumSystem.MCU, "MCU-2", "1.0", "单片机2型- 不带屏，通过微信扫码下单"),
	/**
	 * 售货机1型 - 安卓 <br/> - 屏幕只展示，通过微信扫码下单
	 */
	MIQUAN_ANDROID_1("4", "样例售货机", EnumSystem.ANDROID, "ANDROID-1", "1.0", "安卓工控机1型 - 屏幕只展示，通过微信扫码下单"),
	/**
	 * 售货机2型 - 安卓 <br/> - 屏上下单，工控存数据并有自带后台
	 */
	MIQUAN_ANDROID_2("5", "样例售货机", EnumSystem.ANDROID, "ANDROID-2", "1.0", "安卓工控机2型 - 屏上下单，工控存数据并有自带后台"),
	/**
	 * 充电桩 - 单片机 - 快充
	 */
	CHARGER_MCU_QUICK("6", "充电桩-快充", EnumSystem.MCU, "MCU-QUICK", "1.0", "快充型充电桩"),
	/**
	 * 充电桩 - 单片机 - 慢充
	 */
	CHARGER_MCU_SLOW("7", "充电桩-慢充", EnumSystem.MCU, "MCU-SLOW", "1.0", "慢充型充电桩"),
	/**
	 * 中国邮政 - windows
	 */
	CHINAPOST_POSTCARD("8", "中国邮政", EnumSystem.WINDOWS, "ChinaPost-postcard-1", "1.0", "智能邮筒(声波明信片)");
	
	/** 编号 */
	private String code;

	/** 工厂 */
	private String factory;

	/** 系统 */
	private EnumSystem system;

	/** 型号 */
	private String type;

	/** 版本 */
	private String version;

	/** 描述 */
	private String desc;

	private EnumEquipSystem(String code, String factory, EnumSystem system, String type, String version, String desc) {
		this.code = code;
		this.factory = factory;
		this.setSystem(system);
		this.type = type;
		this.version = version;
		this.desc = desc;
	}

	/**
	 * Linear scan over the codes "0" to "8": getType("3") returns MIQUAN_MCU_2, while an unknown
	 * code such as "9" or a null argument returns null, since equals never matches them.
	 */
	public static EnumEquipSystem getType(String code) {
		for (EnumEquipSystem type : values()) {
			if (type.getCode().equals(code)) {
				return type;
			}
		}
		return null;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Changing a code also changes what getType finds, since the lookup compares against the
	 * current field values.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFactory() {
		return factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public EnumSystem getSystem() {
		return system;
	}

	public void setSystem(EnumSystem system) {
		this.system = system;
	}

}
