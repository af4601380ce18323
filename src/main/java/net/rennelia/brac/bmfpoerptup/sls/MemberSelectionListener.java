/*
 * Lets a list page hand a chosen VO or member to its host.
 */
package net.rennelia.brac.bmfpoerptup.sls;

public interface MemberSelectionListener {
    public void onMemberSelected(Integer position, String orgNo, String orgMemNo, String memberName);
}
