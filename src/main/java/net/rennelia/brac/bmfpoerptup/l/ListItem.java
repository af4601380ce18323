/*
 * Read-only list row that pairs an id and name with an amount and a date, plus a same-day check
 * and an "id - name" text form.
 */
package net.rennelia.brac.bmfpoerptup.l;

import java.util.Date;

import net.rennelia.brac.bmfpoerptup.AppUtil;

public class ListItem {
	private Long id;
	private String name;
	private Date date;
	private Integer amount;

	public ListItem() {
	}

	/**
	 * maxOrgDate becomes the item's date, which is the value isToday tests.
	 */
	public ListItem(Long id, String name, String orgNo, Integer totalMember,
			Integer savingMember, Integer amount, Date depositDate,
			Date simDate, Date maxOrgDate) {
		this.id = id;
		this.name = name;
		this.amount = amount;
		this.date = maxOrgDate;
	}

	public final Integer getAmount() {
		return amount;
	}

	public final String getName() {
		return name;
	}

	public final Long getId() {
		return id;
	}

	public final Date getDate() {
		return date;
	}

	/**
	 * Compares both dates as yyyyMMdd strings, so the time of day is ignored: a date late on the
	 * current day still counts as today.
	 */
	public final boolean isToday() {
		String day = AppUtil.formatDate(getDate(), "yyyyMMdd");
		String today = AppUtil.formatDate(AppUtil.todayMidnight(), "yyyyMMdd");
		return day.equals(today);
	}

	@Override
	public String toString() {
		return getId() + " - " + getName();
	}
}
