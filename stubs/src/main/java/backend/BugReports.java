// Part of the store backend stand-in (StoreBackend): the bug reports.
package backend;

final class BugReports {

    BugReports(StoreBackend backend) {
    }
}
