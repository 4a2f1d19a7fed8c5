// Stands in for the missing GroupListResp struct of the friend-list service.
package friendlist;

public final class GroupListResp {
}
