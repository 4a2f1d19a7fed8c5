// Stands in for the missing TroopListResp struct of the friend-list service.
package friendlist;

public final class TroopListResp {
}
