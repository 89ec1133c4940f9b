// Part of the store backend stand-in (StoreBackend): clients, log-in, PINs, addresses and telesales
// (clientpresenter/ClientService: /auth/*, /client/* but /client/adddevice and /client/orders*;
// CartService.loginTeleSales: /cart/telesales/login). The clients, postal codes and telesales
// operators of /backend/clients.json are loaded at start; registrations, PINs, passwords and
// addresses are then kept in memory. It also stands in for the clients' mailboxes (host
// mail.example): each PIN "sent by e-mail" is kept there, GET /inbox?email= lists them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

final class Clients {

    static final String MAIL_HOST = "mail.example";
    private static final Map<StoreBackend, Clients> BY_BACKEND = Collections.synchronizedMap(new WeakHashMap<StoreBackend, Clients>());
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private final StoreBackend backend;
    /** The clients (model ClientData, without password) by e-mail in lower case. */
    private final Map<String, JsonObject> clients = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    /** The last PIN sent to each e-mail (lower case); a PIN is good for one use. */
    private final Map<String, String> pins = new HashMap<>();
    /** A Facebook or Google id waiting for its account's PIN: e-mail → {FacebookId | GoogleId}. */
    private final Map<String, JsonObject> pendingBinds = new HashMap<>();
    /** The addresses of each client, by client token. */
    private final Map<String, List<JsonObject>> addresses = new HashMap<>();
    /** Postal code digits → address (Street, Neighborhood, City, State). */
    private final Map<String, JsonObject> postalCodes = new HashMap<>();
    private final Map<String, String> teleSalesPasswords = new HashMap<>();
    /** The e-mails each device has seen, by mibevel-device-id. */
    private final Map<String, List<String>> deviceEmails = new HashMap<>();
    /** The mailboxes: e-mail (lower case) → messages {To, Subject, Body, Pin}. */
    private final Map<String, JsonArray> mailboxes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextAddressId = 1;

    Clients(StoreBackend backend) {
        this.backend = backend;
        JsonObject data;
        try {
            data = new JsonParser().parse(new String(StoreBackend.resource("/backend/clients.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement element : data.getAsJsonArray("Clients")) {
            JsonObject client = element.getAsJsonObject().deepCopy();
            String email = StoreBackend.string(client, "Email").toLowerCase(Locale.ROOT);
            passwords.put(email, client.remove("Password").getAsString());
            JsonElement list = client.remove("Addresses");
            add(client);
            if (list != null) {
                for (JsonElement address : list.getAsJsonArray()) {
                    storeAddress(client.get("Token").getAsString(), address.getAsJsonObject().deepCopy());
                }
            }
        }
        for (JsonElement element : data.getAsJsonArray("PostalCodes")) {
            JsonObject address = element.getAsJsonObject();
            postalCodes.put(digits(address.get("PostalCode").getAsString()), address);
        }
        for (JsonElement element : data.getAsJsonArray("TeleSales")) {
            JsonObject operator = element.getAsJsonObject();
            teleSalesPasswords.put(operator.get("Email").getAsString().toLowerCase(Locale.ROOT), operator.get("Password").getAsString());
        }
        BY_BACKEND.put(backend, this);

        String api = StoreBackend.API_HOST;
        backend.route(api, "POST", "/auth/login", this::login);
        backend.route(api, "POST", "/auth/ValidateClient", this::validateClient);
        backend.route(api, "POST", "/auth/externallogin", this::externalLogin);
        backend.route(api, "POST", "/auth/sendpin", this::sendPin);
        backend.route(api, "POST", "/auth/forgetpassword", this::forgetPassword);
        backend.route(api, "POST", "/api_v2/client/PinAuthentication", this::pinAuthentication);
        backend.route(api, "POST", "/client/get", c -> StoreBackend.json(200, byToken(StoreBackend.string(c.bodyObject(), "Token"))));
        backend.route(api, "POST", "/client/new", this::newClient);
        backend.route(api, "POST", "/client/update", this::updateClient);
        backend.route(api, "POST", "/client/corporate/new", this::newCorporateClient);
        backend.route(api, "POST", "/client/adddeviceemails", this::addDeviceEmails);
        backend.route(api, "POST", "/client/address/getbypostalcode", this::addressByPostalCode);
        backend.route(api, "POST", "/client/address/get", this::addresses);
        backend.route(api, "POST", "/client/address/new", this::newAddress);
        backend.route(api, "POST", "/client/address/update", this::updateAddress);
        backend.route(api, "POST", "/client/address/delete", this::deleteAddress);
        backend.route(api, "POST", "/cart/telesales/login", this::teleSalesLogin);
        backend.route(MAIL_HOST, "GET", "/inbox", this::inbox);
    }

    // ---- log-in and PINs ----

    /** POST /auth/login: LoginBody{Email, Password} → ClientData; 400 when they do not match. */
    private StoreBackend.Reply login(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        String email = lower(StoreBackend.string(body, "Email"));
        String password = StoreBackend.string(body, "Password");
        if (email == null || !clients.containsKey(email) || password == null || !password.equals(passwords.get(email))) {
            throw new StoreBackend.Failure(400, "E-mail ou senha incorretos.");
        }
        return StoreBackend.json(200, clients.get(email));
    }

    /**
     * POST /auth/ValidateClient: LoginBody{Email, Pin} → ClientData, now validated, with a Facebook
     * or Google id waiting for this PIN bound to it.
     */
    private StoreBackend.Reply validateClient(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        String email = usePin(body);
        JsonObject client = clients.get(email);
        client.addProperty("Validated", true);
        JsonObject bind = pendingBinds.remove(email);
        if (bind != null) {
            for (Map.Entry<String, JsonElement> entry : bind.entrySet()) client.add(entry.getKey(), entry.getValue());
        }
        return StoreBackend.json(200, client);
    }

    /**
     * POST /auth/externallogin: RegisterClientBody with a FacebookId or GoogleId. With a Token the
     * Facebook id is bound to that client. A client already bound to the id logs in; an e-mail
     * registered without it gets a PIN and answers Validated false (the app binds it by PIN); a new
     * e-mail is registered, validated by the provider.
     */
    private StoreBackend.Reply externalLogin(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        String idKey = StoreBackend.string(body, "FacebookId") != null ? "FacebookId" : "GoogleId";
        String id = StoreBackend.string(body, idKey);
        if (id == null || id.isEmpty()) throw new StoreBackend.Failure(400, "Conta externa não informada.");

        String token = StoreBackend.string(body, "Token");
        if (token != null && !token.isEmpty()) {
            JsonObject client = byToken(token);
            client.addProperty(idKey, id);
            return StoreBackend.json(200, client);
        }
        for (JsonObject client : clients.values()) {
            if (id.equals(StoreBackend.string(client, idKey))) return StoreBackend.json(200, client);
        }

        String email = lower(StoreBackend.string(body, "Email"));
        if (email == null || !email.matches(EMAIL)) throw new StoreBackend.Failure(400, "A conta externa não informou um e-mail.");
        JsonObject client = clients.get(email);
        if (client != null) {
            JsonObject bind = new JsonObject();
            bind.addProperty(idKey, id);
            pendingBinds.put(email, bind);
            mailPin(email);
            JsonObject reply = client.deepCopy();
            reply.addProperty("Validated", false);
            // The token comes only with the PIN.
            reply.remove("Token");
            return StoreBackend.json(200, reply);
        }

        client = new JsonObject();
        copy(body, client, "Email", "FirstName", "LastName", "Birthdate", "Gender");
        client.addProperty(idKey, id);
        client.addProperty("Validated", true);
        client.addProperty("Token", "tk-" + UUID.randomUUID());
        add(client);
        return StoreBackend.json(200, client);
    }

    /** POST /auth/sendpin: LoginBody{Email} → a text for the client; the PIN goes to the mailbox. */
    private StoreBackend.Reply sendPin(StoreBackend.Call c) {
        String email = lower(StoreBackend.string(c.bodyObject(), "Email"));
        if (email == null || !clients.containsKey(email)) throw new StoreBackend.Failure(404, "E-mail não cadastrado.");
        mailPin(email);
        return text("Enviamos um código para " + StoreBackend.string(clients.get(email), "Email") + ".");
    }

    /** POST /auth/forgetpassword: LoginBody{Email, Pin, Password} → ClientData with the new password. */
    private StoreBackend.Reply forgetPassword(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        String password = StoreBackend.string(body, "Password");
        if (password == null || password.length() < 6) {
            throw new StoreBackend.Failure(400, "A nova senha deve ter pelo menos 6 caracteres.");
        }
        String email = usePin(body);
        passwords.put(email, password);
        // The PIN came by e-mail: the account is proven.
        clients.get(email).addProperty("Validated", true);
        return StoreBackend.json(200, clients.get(email));
    }

    /** POST /api_v2/client/PinAuthentication: ResetPassword{Email, Pin} → ClientToken{Token}. */
    private StoreBackend.Reply pinAuthentication(StoreBackend.Call c) {
        String email = usePin(c.bodyObject());
        JsonObject reply = new JsonObject();
        reply.add("Token", clients.get(email).get("Token"));
        return StoreBackend.json(200, reply);
    }

    /** GET mail.example/inbox?email=: the messages sent to that e-mail, oldest first. */
    private StoreBackend.Reply inbox(StoreBackend.Call c) {
        JsonArray box = mailboxes.get(lower(c.query.get("email")));
        return StoreBackend.json(200, box != null ? box : new JsonArray());
    }

    /** POST /cart/telesales/login (credentials in the mibevel-telesale-* headers) → the operator's empty Cart. */
    private StoreBackend.Reply teleSalesLogin(StoreBackend.Call c) {
        String email = lower(c.header("mibevel-telesale-email"));
        String password = c.header("mibevel-telesale-password");
        if (email == null || password == null || !password.equals(teleSalesPasswords.get(email))) {
            throw new StoreBackend.Failure(401, "Usuário ou senha de televendas incorretos.");
        }
        return StoreBackend.json(200, new JsonObject());
    }

    // ---- registration and profile ----

    /** POST /client/new: RegisterClientBody → ClientData, not yet validated (the app confirms it by PIN). */
    private StoreBackend.Reply newClient(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        String email = lower(StoreBackend.string(body, "Email"));
        if (email == null || !email.matches(EMAIL)) throw new StoreBackend.Failure(400, "E-mail inválido.");
        if (clients.containsKey(email)) throw new StoreBackend.Failure(400, "Já existe um cadastro com este e-mail.");
        String document = StoreBackend.string(body, "Document");
        if (document != null && !document.isEmpty() && !isCpf(document)) throw new StoreBackend.Failure(400, "CPF inválido.");
        if (empty(body, "FirstName") || empty(body, "LastName")) throw new StoreBackend.Failure(400, "Informe o nome e o sobrenome.");

        JsonObject client = new JsonObject();
        copy(body, client, "Email", "FirstName", "LastName", "Document", "DocumentType", "Phone", "Gender", "Birthdate");
        client.addProperty("Validated", false);
        client.addProperty("Token", "tk-" + UUID.randomUUID());
        add(client);
        // No password yet: the client logs in by PIN or sets one through the forgotten-password path.
        passwords.put(email, null);
        return StoreBackend.json(200, client);
    }

    /** POST /client/update: RegisterClientBody with Token → ClientData with the fields sent. */
    private StoreBackend.Reply updateClient(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        JsonObject client = byToken(StoreBackend.string(body, "Token"));
        String document = StoreBackend.string(body, "Document");
        if (document != null && !document.isEmpty() && !isCpf(document)) throw new StoreBackend.Failure(400, "CPF inválido.");
        copy(body, client, "FirstName", "LastName", "Document", "DocumentType", "Phone", "Gender", "Birthdate");
        return StoreBackend.json(200, client);
    }

    /**
     * POST /client/corporate/new: AddRegisterClientSalesChannel{Client{CorporateName, Email, CNPJ,
     * StateInscription, Phone}, Address} → a text. The company is registered, not yet validated.
     */
    private StoreBackend.Reply newCorporateClient(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        JsonObject company = body.has("Client") && body.get("Client").isJsonObject() ? body.getAsJsonObject("Client") : null;
        JsonObject address = body.has("Address") && body.get("Address").isJsonObject() ? body.getAsJsonObject("Address") : null;
        if (company == null || address == null) throw new StoreBackend.Failure(400, "Informe a empresa e o endereço.");
        String email = lower(StoreBackend.string(company, "Email"));
        if (email == null || !email.matches(EMAIL)) throw new StoreBackend.Failure(400, "E-mail inválido.");
        if (clients.containsKey(email)) throw new StoreBackend.Failure(400, "Já existe um cadastro com este e-mail.");
        if (!isCnpj(StoreBackend.string(company, "CNPJ"))) throw new StoreBackend.Failure(400, "CNPJ inválido.");
        if (empty(address, "PostalCode") || empty(address, "Street") || empty(address, "Number") || empty(address, "City") || empty(address, "State")) {
            throw new StoreBackend.Failure(400, "Endereço incompleto.");
        }

        JsonObject client = new JsonObject();
        copy(company, client, "Email", "CorporateName", "TradeName", "StateInscription", "Phone");
        client.addProperty("CNPJ", digits(StoreBackend.string(company, "CNPJ")));
        client.addProperty("CorporateDocument", digits(StoreBackend.string(company, "CNPJ")));
        client.addProperty("IsCorporate", true);
        client.addProperty("Validated", false);
        client.addProperty("Token", "tk-" + UUID.randomUUID());
        add(client);
        passwords.put(email, null);
        storeAddress(client.get("Token").getAsString(), address.deepCopy());
        return text("Cadastro de " + StoreBackend.string(company, "CorporateName") + " recebido. Enviaremos a confirmação para " + StoreBackend.string(company, "Email") + ".");
    }

    /** POST /client/adddeviceemails: DTOAddDeviceEmails{Emails} → a JSON string; kept per device. */
    private StoreBackend.Reply addDeviceEmails(StoreBackend.Call c) {
        String device = c.header("mibevel-device-id");
        if (!deviceEmails.containsKey(device)) deviceEmails.put(device, new ArrayList<String>());
        List<String> list = deviceEmails.get(device);
        JsonElement emails = c.bodyObject().get("Emails");
        if (emails != null && emails.isJsonArray()) {
            for (JsonElement email : emails.getAsJsonArray()) {
                if (!list.contains(email.getAsString())) list.add(email.getAsString());
            }
        }
        return StoreBackend.json(200, new JsonPrimitive(list.size() + " e-mails neste aparelho."));
    }

    // ---- addresses ----

    /** The saved addresses of the client with that token, for Checkout (none for an unknown token). */
    static List<JsonObject> addresses(StoreBackend backend, String token) {
        List<JsonObject> list = BY_BACKEND.get(backend).addresses.get(token);
        return list != null ? list : new ArrayList<JsonObject>();
    }

    /** POST /client/address/getbypostalcode: ClientAddress{PostalCode} → ClientAddress; empty State when unknown. */
    private StoreBackend.Reply addressByPostalCode(StoreBackend.Call c) {
        String postalCode = StoreBackend.string(c.bodyObject(), "PostalCode");
        JsonObject found = postalCodes.get(digits(postalCode));
        JsonObject reply = found != null ? found.deepCopy() : new JsonObject();
        reply.addProperty("PostalCode", postalCode);
        if (found == null) reply.addProperty("State", "");
        return StoreBackend.json(200, reply);
    }

    /** POST /client/address/get: ClientData{Token} → the client's addresses. */
    private StoreBackend.Reply addresses(StoreBackend.Call c) {
        String token = StoreBackend.string(c.bodyObject(), "Token");
        byToken(token);
        JsonArray list = new JsonArray();
        if (addresses.containsKey(token)) {
            for (JsonObject address : addresses.get(token)) list.add(address);
        }
        return StoreBackend.json(200, list);
    }

    /** POST /client/address/new: ClientAddress with ClientToken → the address with its AddressId. */
    private StoreBackend.Reply newAddress(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        String token = StoreBackend.string(body, "ClientToken");
        byToken(token);
        checkAddress(body);
        JsonObject address = body.deepCopy();
        address.remove("AddressId");
        return StoreBackend.json(200, storeAddress(token, address));
    }

    /** POST /client/address/update: ClientAddress with ClientToken and AddressId → the address. */
    private StoreBackend.Reply updateAddress(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        String token = StoreBackend.string(body, "ClientToken");
        byToken(token);
        checkAddress(body);
        JsonObject stored = findAddress(token, StoreBackend.string(body, "AddressId"));
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (!entry.getKey().equalsIgnoreCase("AddressId") && !entry.getKey().equalsIgnoreCase("Id")) stored.add(entry.getKey(), entry.getValue());
        }
        return StoreBackend.json(200, stored);
    }

    /** POST /client/address/delete: a ClientAddress as listed (it carries its ClientToken) → a JSON string. */
    private StoreBackend.Reply deleteAddress(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        String token = StoreBackend.string(body, "ClientToken");
        byToken(token);
        addresses.get(token).remove(findAddress(token, StoreBackend.string(body, "AddressId")));
        return StoreBackend.json(200, new JsonPrimitive("Endereço removido."));
    }

    private JsonObject storeAddress(String token, JsonObject address) {
        String id = String.valueOf(nextAddressId++);
        address.addProperty("AddressId", id);
        address.addProperty("Id", id);
        address.addProperty("ClientToken", token);
        if (!addresses.containsKey(token)) addresses.put(token, new ArrayList<JsonObject>());
        addresses.get(token).add(address);
        return address;
    }

    private JsonObject findAddress(String token, String addressId) {
        if (addresses.containsKey(token)) {
            for (JsonObject address : addresses.get(token)) {
                if (address.get("AddressId").getAsString().equals(addressId)) return address;
            }
        }
        throw new StoreBackend.Failure(404, "Endereço não encontrado.");
    }

    /** The fields the app requires of an address; a state by name or by RegionId. */
    private static void checkAddress(JsonObject address) {
        if (empty(address, "PostalCode") || empty(address, "Street") || empty(address, "Number")
                || empty(address, "City") || (empty(address, "State") && empty(address, "RegionId"))) {
            throw new StoreBackend.Failure(400, "Endereço incompleto.");
        }
    }

    // ---- helpers ----

    private void add(JsonObject client) {
        clients.put(StoreBackend.string(client, "Email").toLowerCase(Locale.ROOT), client);
        backend.clientsByToken.put(client.get("Token").getAsString(), client);
    }

    private JsonObject byToken(String token) {
        JsonObject client = token == null ? null : backend.clientsByToken.get(token);
        if (client == null) throw new StoreBackend.Failure(401, "Sessão do cliente inválida. Entre novamente.");
        return client;
    }

    /** Records a new PIN for the e-mail and puts it in the mailbox. */
    private void mailPin(String email) {
        String pin = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        pins.put(email, pin);
        JsonObject message = new JsonObject();
        message.addProperty("To", email);
        message.addProperty("Subject", "Seu código de acesso");
        message.addProperty("Body", "Use o código " + pin + " no aplicativo.");
        message.addProperty("Pin", pin);
        if (!mailboxes.containsKey(email)) mailboxes.put(email, new JsonArray());
        mailboxes.get(email).add(message);
    }

    /** Checks the body's Email and Pin against the last PIN sent, which is then spent; the e-mail in lower case. */
    private String usePin(JsonObject body) {
        String email = lower(StoreBackend.string(body, "Email"));
        String pin = StoreBackend.string(body, "Pin");
        if (email == null || !clients.containsKey(email)) throw new StoreBackend.Failure(404, "E-mail não cadastrado.");
        if (pin == null || !pin.equals(pins.get(email))) throw new StoreBackend.Failure(400, "Código inválido ou expirado.");
        pins.remove(email);
        return email;
    }

    private static StoreBackend.Reply text(String message) {
        return new StoreBackend.Reply(200, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            String value = StoreBackend.string(from, key);
            if (value != null) to.addProperty(key, value);
        }
    }

    private static boolean empty(JsonObject object, String key) {
        String value = StoreBackend.string(object, key);
        return value == null || value.trim().isEmpty();
    }

    private static String lower(String value) {
        return value == null ? null : value.trim().toLowerCase(Locale.ROOT);
    }

    private static String digits(String value) {
        return value == null ? "" : value.replaceAll("[^0-9]", "");
    }

    /** A CPF: 11 digits, not all the same, with both check digits right. */
    static boolean isCpf(String value) {
        String cpf = digits(value);
        if (cpf.length() != 11 || cpf.matches("(\\d)\\1{10}")) return false;
        return checkDigit(cpf, 9, 10) == cpf.charAt(9) - '0' && checkDigit(cpf, 10, 11) == cpf.charAt(10) - '0';
    }

    private static int checkDigit(String cpf, int length, int firstWeight) {
        int sum = 0;
        for (int i = 0; i < length; i++) sum += (cpf.charAt(i) - '0') * (firstWeight - i);
        int rest = (sum * 10) % 11;
        return rest == 10 ? 0 : rest;
    }

    /** A CNPJ: 14 digits, not all the same, with both check digits right. */
    static boolean isCnpj(String value) {
        String cnpj = digits(value);
        if (cnpj.length() != 14 || cnpj.matches("(\\d)\\1{13}")) return false;
        int[] weights = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
        for (int length = 12; length <= 13; length++) {
            int sum = 0;
            for (int i = 0; i < length; i++) sum += (cnpj.charAt(i) - '0') * weights[i + 13 - length];
            int rest = sum % 11;
            if ((rest < 2 ? 0 : 11 - rest) != cnpj.charAt(length) - '0') return false;
        }
        return true;
    }
}
