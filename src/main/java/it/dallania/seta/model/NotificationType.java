package it.dallania.seta.model;

/**
 * Each constant carries the exact type string used in push data.
 */
public enum NotificationType {
	NEWS("news"),
	TRAFFIC("infotraffico");

	private String externStr;

	NotificationType(String externStr) {
		this.externStr = externStr;
	}

	//risale all'enum dalla sua stringa "esterna" (news, infotraffico), null se non trovata
	static NotificationType byExternStr(String str) {
		for(NotificationType enu : values()) {
			if(enu.externStr.equals(str)) {
				return enu;
			}
		}
		return null;
	}
}
