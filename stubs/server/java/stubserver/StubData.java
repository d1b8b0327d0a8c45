package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub backend's data file (stubs/server/orders.json) as Gson reads it. Part of the test-side
 * stand-in for the app's backend, not app code. The order fields marked "runtime" change while the
 * server runs; every server instance reads the file anew, so each starts from the file's state.
 */
class StubData {

    /** A status name of the orders: the turnCode login and queryOrder answer for it, and its texts. */
    static class Status {
        String turnCode = "";
        String label = "";
        String innerTitle = "";
        String innerText = "";
        boolean canActivate;
    }

    static class Product {
        String salesName, marketPrice, realPrice, uimName, comboName, contractName, prestoreCash;
    }

    static class City {
        String provinceName, provinceCode, cityName, cityCode, areaCode;
    }

    static class Holder {
        String name, idCard, address, issueAuthority, validPeriod;
    }

    /** What /active leads to: queryOrder answers 503 for the next {@code polls} polls, then {@code result}. */
    static class Activation {
        String result = "verified";
        int polls = 1;
    }

    static class Link {
        String linkType, link;
    }

    static class Order {
        String mobile, scenario, orderId, simCardNo, puk, isXiaoBai, status, statusTime, product, city, agreementId;
        Holder holder;
        Activation activation;
        Link link;
        boolean webCheck;
        boolean uploadWithoutData; // upload/idcard answers success with no dataObject
        // runtime: the status an activation under way ends in, and the polls still answered 503
        transient String result;
        transient int pollsLeft;
    }

    static class Ad {
        String shopId, type, title, introduction;
    }

    static class Update {
        String latestVersion, forceBelow, content, file;
    }

    static class Agreement {
        String title;
        List<String> lines = new ArrayList<>();
    }

    Map<String, Status> statuses = new LinkedHashMap<>();
    Map<String, Product> products = new LinkedHashMap<>();
    Map<String, City> cities = new LinkedHashMap<>();
    Agreement agreement = new Agreement();
    List<Ad> ads = new ArrayList<>();
    Update update = new Update();
    List<Order> orders = new ArrayList<>();

    static StubData read(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            StubData data = new Gson().fromJson(in, StubData.class);
            for (Order o : data.orders) {
                // an order that is already "checking" in the file runs its activation from the start
                if ("checking".equals(o.status) && o.activation != null) {
                    o.result = o.activation.result;
                    o.pollsLeft = o.activation.polls;
                }
            }
            return data;
        }
    }

    Order byMobile(String mobile) {
        for (Order o : orders) {
            if (o.mobile.equals(mobile)) return o;
        }
        return null;
    }

    Order byId(String orderId) {
        for (Order o : orders) {
            if (o.orderId.equals(orderId)) return o;
        }
        return null;
    }

    Order bySim(String simCardNo) {
        for (Order o : orders) {
            if (o.simCardNo.equals(simCardNo)) return o;
        }
        return null;
    }

    Status status(Order o) {
        Status s = statuses.get(o.status);
        if (s == null) throw new IllegalStateException("orders.json: unknown status " + o.status + " of " + o.mobile);
        return s;
    }
}
