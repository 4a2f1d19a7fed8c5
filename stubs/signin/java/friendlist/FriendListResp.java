// Stands in for the missing FriendListResp struct of the friend-list service.
package friendlist;

public final class FriendListResp {
}
