// Part of the store backend stand-in (StoreBackend): the bug reports (POST /bugreport,
// environmentpresenter/EnvironmentService.bugReport), kept in memory in arrival order.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class BugReports {

    private final List<JsonObject> reports = new ArrayList<>();

    BugReports(StoreBackend backend) {
        backend.route(StoreBackend.API_HOST, "POST", "/bugreport", this::report);
    }

    /** POST /bugreport: body BugReport{Subject, Message, Email, Store} → ReturnMessage. */
    private StoreBackend.Reply report(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        String email = StoreBackend.string(body, "Email");
        String message = StoreBackend.string(body, "Message");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return StoreBackend.returnMessage(false, "Informe um e-mail válido.");
        }
        if (message == null || message.trim().isEmpty()) {
            return StoreBackend.returnMessage(false, "Descreva o problema encontrado.");
        }
        JsonObject report = body.deepCopy();
        report.addProperty("Id", reports.size() + 1);
        report.addProperty("DeviceId", c.header("mibevel-device-id"));
        reports.add(report);
        return StoreBackend.returnMessage(true, "Relato nº " + reports.size() + " recebido. Obrigado!");
    }
}
