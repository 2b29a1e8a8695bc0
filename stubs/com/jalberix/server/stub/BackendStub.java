/*
 * Stand-in for the taxi backend server: an HTTP server on 127.0.0.1 that answers the addresses
 * DriverApi calls from in-memory state seeded by backend.json beside it. Its control surface (in
 * process, or over HTTP under /control/) does what dispatchers and clients do and queues the GCM
 * pushes that causes.
 */
package com.jalberix.server.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalberix.android.driver.entities.BalancePushMessage;
import com.jalberix.android.driver.entities.CancellationsResponse;
import com.jalberix.android.driver.entities.MissedOrderNotification;
import com.jalberix.android.driver.entities.OrderOption;
import com.jalberix.android.driver.entities.StatusResponse;
import com.jalberix.android.driver.model.DriverAnswer;
import com.jalberix.server.dao.models.transport.CountAndSum;
import com.jalberix.server.dao.models.transport.DriverCar;
import com.jalberix.server.dao.models.transport.DriversPasswordRecoveryInfo;
import com.jalberix.server.dao.models.transport.LatLon;
import com.jalberix.server.dao.models.transport.OrderDto;
import com.jalberix.server.dao.models.transport.OrderToDriver;
import com.jalberix.server.dao.models.transport.OrdersHistoryToDriver;
import com.jalberix.server.dao.models.transport.PathItem;
import com.jalberix.server.dao.models.transport.Period;
import com.jalberix.server.dao.models.transport.RideInfoForDriver;
import com.jalberix.server.dao.models.transport.ShortRideInfoForDriver;
import com.jalberix.server.dao.models.transport.StringValue;
import com.jalberix.server.utils.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub implements HttpHandler {

    /** Where the seed data and the photos are, from the project root. */
    static final String DIR = "stubs/com/jalberix/server/stub/";

    private final Gson gson = new Gson();
    private final Data data;
    private final Map<String, Driver> sessions = new HashMap<String, Driver>();
    private final List<Push> pushes = new ArrayList<Push>();
    private final List<String> errors = new ArrayList<String>();
    private final Random random = new Random();
    private int nextId = 1000;
    private HttpServer server;

    /** A push for GCM to deliver: extras dataType and value, as GCMIntentService reads them. */
    public static class Push {
        public final String regId;
        public final Map<String, String> extras = new HashMap<String, String>();

        Push(String regId) {
            this.regId = regId;
        }
    }

    static class Car {
        String number;
        String model;
        String carClass;
    }

    static class Driver {
        String phone;
        String password;
        String name;
        String lastName;
        String account;
        String photo;
        float balance;
        float rating;
        int cancellations;
        String status = "UNAVAILABLE";
        String carClass;
        float lat;
        float lon;
        List<Car> cars = new ArrayList<Car>();
        OrderOption[] options = new OrderOption[0];
        List<Ride> history = new ArrayList<Ride>();
        boolean deleted;
        Car car;
        Ride ride;
        String regId;
        String device;
        String sms;
        long smsTime;
    }

    /** An order with what its ride has added up so far. */
    static class Ride extends OrderDto {
        float daysAgo;
        long payFrom;
        long pauseStart;
        int stayingTime;
        float stayingCost;
        float km;
    }

    static class Data {
        int minApiVersion;
        int freeWaitingMinutes;
        Map<String, Float> tariffs;
        Map<String, Float> stayingTariffs;
        Ride sampleOrder;
        List<Driver> drivers;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    public BackendStub() throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get(DIR + "backend.json")), "UTF-8"), Data.class);
        long now = System.currentTimeMillis();
        for (Driver d : data.drivers) {
            for (Ride r : d.history) {
                r.setTime(now - (long) (r.daysAgo * 86400000L));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new BackendStub().start(Integer.parseInt(args[0]));
        log("listening on http://127.0.0.1:" + port + "/");
    }

    /** Port 0 takes a free port; the port listened on is returned. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void log(String message) {
        System.out.println("[backend] " + message);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String body = read(ex.getRequestBody());
        int code = 200;
        byte[] out = new byte[0];
        String text = "";
        try {
            Object answer = null;
            if (path.startsWith("/photos/")) {
                out = photo(name);
                ex.getResponseHeaders().add("Content-Type", "image/png");
            } else if (path.startsWith("/control/")) {
                answer = control(name, query(ex), body);
            } else if (path.equals("/api/auth/login")) {
                answer = login(ex, form(body));
            } else if (path.startsWith("/api/recovery/driver/")) {
                answer = recovery(name, body);
            } else {
                Matcher m = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
                String token = m.find() ? m.group(1) : null;
                Driver d = sessions.get(token);
                if (d == null) {
                    throw new Fail(401);
                }
                if (name.equals("logout")) {
                    sessions.remove(token);
                } else {
                    answer = call(d, path, name, body);
                }
            }
            if (answer != null) {
                text = gson.toJson(answer);
                out = text.getBytes("UTF-8");
                ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            }
        } catch (Fail f) {
            code = f.code;
        } catch (RuntimeException e) {
            code = 500;
            e.printStackTrace();
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body + " -> " + code + " " + text);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        return form(ex.getRequestURI().getRawQuery());
    }

    /** The fields of a URL-encoded form or query. */
    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    private byte[] photo(String name) throws IOException {
        for (Driver d : data.drivers) {
            if (name.equals(d.photo)) {
                return Files.readAllBytes(Paths.get(DIR + name));
            }
        }
        throw new Fail(404);
    }

    private Driver find(String phone) {
        for (Driver d : data.drivers) {
            if (d.phone.equals(phone)) {
                return d;
            }
        }
        return null;
    }

    private Driver driver(String phone) {
        Driver d = find(phone);
        if (d == null) {
            throw new Fail(404);
        }
        return d;
    }

    private String value(String body) {
        return gson.fromJson(body, StringValue.class).getValue();
    }

    private Object login(HttpExchange ex, Map<String, String> form) {
        Driver d = find(form.get("username"));
        if (d == null || !d.password.equals(form.get("password"))) {
            throw new Fail(401);
        }
        StatusResponse status = new StatusResponse();
        if (d.deleted) {
            status.code = -1;
            status.message = "Driver is deleted";
            return status;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, d);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/");
        return status;
    }

    private Object recovery(String name, String body) {
        long now = System.currentTimeMillis();
        if (name.equals("getSMSCodeForDriver")) {
            Driver d = driver(value(body));
            d.sms = String.format("%04d", random.nextInt(10000));
            d.smsTime = now;
            // The code goes only to the log here, not out by SMS; the control call sms reads it
            // back.
            log("SMS to " + d.phone + ": code " + d.sms);
            return null;
        }
        DriversPasswordRecoveryInfo info = gson.fromJson(body, DriversPasswordRecoveryInfo.class);
        Driver d = driver(info.getPhone());
        if (d.sms == null || !d.sms.equals(info.getShortPass())
                || now - d.smsTime > Constants.DRIVERS_PASSWORD_RECOVERY_TIME_MINUTES * 60000L) {
            throw new Fail(400);
        }
        d.password = info.getNewPassword();
        d.sms = null;
        return null;
    }

    private Object call(Driver d, String path, String name, String body) {
        long now = System.currentTimeMillis();
        Ride ride;
        JsonObject json;
        if (path.contains("/currentClass/")) {
            if (!tariffs(d).containsKey(name)) {
                throw new Fail(400);
            }
            d.carClass = name;
            return null;
        }
        switch (name) {
            case "testApi":
                if (gson.fromJson(body, int.class) < data.minApiVersion) {
                    throw new Fail(505);
                }
                return null;
            case "checkCar":
                StringValue number = gson.fromJson(body, StringValue.class);
                d.car = null;
                for (Car car : d.cars) {
                    if (number == null ? d.cars.size() == 1 : car.number.equals(number.getValue())) {
                        d.car = car;
                    }
                }
                if (d.car == null) {
                    throw new Fail(number == null && d.cars.size() > 1 ? 300 : 400);
                }
                d.carClass = d.car.carClass;
                return null;
            case "deviceDescription":
                d.device = gson.fromJson(body, String.class);
                return null;
            case "regId":
            case "updatePushInfo":
                d.regId = value(body);
                return null;
            case "test_gcm":
                push(d, "custom_notification", "Test push");
                return null;
            case "getCarNumbers":
                String[] numbers = new String[d.cars.size()];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = d.cars.get(i).number;
                }
                return numbers;
            case "currentClass":
                return new StringValue(d.carClass);
            case "tariffs":
                return tariffs(d);
            case "tariffForStaying":
                return data.stayingTariffs.get(d.carClass);
            case "balanceAndRating":
                Map<String, Float> balanceAndRating = new LinkedHashMap<String, Float>();
                balanceAndRating.put("balance", d.balance);
                balanceAndRating.put("rating", d.rating);
                return balanceAndRating;
            case "getBalance":
                return Math.round(d.balance);
            case "cancellation":
                CancellationsResponse cancellations = new CancellationsResponse();
                cancellations.cancellation = d.cancellations;
                return cancellations;
            case "profile":
                DriverCar profile = new DriverCar();
                profile.setName(d.name);
                profile.setLastName(d.lastName);
                profile.setPhone(d.phone);
                profile.setRating(d.rating);
                profile.setDriverPhotoUrl("/photos/" + d.photo);
                profile.setCarModelMark(d.car.model);
                profile.setCarNumber(d.car.number);
                json = gson.toJsonTree(profile).getAsJsonObject();
                json.addProperty("account", d.account);
                return json;
            case "options":
                return d.options;
            case "updateOptions":
                d.options = gson.fromJson(body, OrderOption[].class);
                return d.options;
            case "doMoneyTransfer":
                int money = gson.fromJson(body, JsonObject.class).get("money").getAsInt();
                JsonObject balance = new JsonObject();
                if (money > d.balance) {
                    balance.addProperty("errorCode", 1);
                    balance.addProperty("errorMessage", "Not enough money");
                } else {
                    d.balance -= money;
                    balance.addProperty("errorCode", 0);
                }
                balance.addProperty("balance", d.balance);
                return balance;
            case "changePassword":
                d.password = value(body);
                return null;
            case "sendError":
                errors.add(d.phone + ": " + value(body));
                log("error from " + d.phone + ": " + value(body));
                return null;
            case "updateDriverStatus":
                String status = value(body);
                if (!Constants.DRIVER_STATUSES_AVAILABLE_FOR_DRIVER.contains(status)) {
                    throw new Fail(400);
                }
                if (status.equals(Constants.DRIVER_STATUS_AVAILABLE) && current(d) != null) {
                    throw new Fail(403);
                }
                d.status = status;
                return null;
            case "driver":
                Map<String, Integer> near = new LinkedHashMap<String, Integer>();
                for (String carClass : data.tariffs.keySet()) {
                    near.put(carClass, 0);
                }
                for (Driver o : data.drivers) {
                    if (o != d && !o.deleted && Constants.DRIVER_STATUS_AVAILABLE.equals(o.status)
                            && km(d.lat, d.lon, o.lat, o.lon) <= Constants.RADIUS_FOR_DRIVERS_NEAR_ME_KM) {
                        near.put(o.carClass, near.get(o.carClass) + 1);
                    }
                }
                return near;
            case "sendCoordinates":
                LatLon fix = gson.fromJson(body, LatLon.class);
                ride = current(d);
                if (ride != null && Constants.ORDER_CITY_RIDE.equals(ride.getStatus()) && (d.lat != 0 || d.lon != 0)) {
                    float km = (float) km(d.lat, d.lon, fix.getLat(), fix.getLon());
                    ride.km += km;
                    ride.setPrice(ride.getPrice() + km * data.tariffs.get(d.carClass));
                }
                d.lat = fix.getLat();
                d.lon = fix.getLon();
                if (ride == null) {
                    return null;
                }
                ShortRideInfoForDriver info = new ShortRideInfoForDriver();
                info.setStatus(ride.getStatus());
                info.setPrice((int) Math.ceil(ride.getPrice()));
                info.setDistance(ride.km);
                return info;
            case "directions":
                return route(gson.fromJson(body, LatLon[].class));
            case "getOrderById":
                ride = current(d);
                if (ride == null || ride.getId() != gson.fromJson(body, int.class)) {
                    throw new Fail(404);
                }
                List<LatLon> points = new ArrayList<LatLon>();
                for (PathItem item : ride.getPath()) {
                    points.add(new LatLon(item.getLat(), item.getLon()));
                }
                json = gson.toJsonTree(new OrderToDriver(ride, now, route(points.toArray(new LatLon[0])))).getAsJsonObject();
                json.addProperty("cashless", cashless(ride));
                return json;
            case "answer":
                DriverAnswer answer = gson.fromJson(body, DriverAnswer.class);
                ride = current(d);
                if (ride == null || ride.getId() != answer.getOrderId() || !Constants.DRIVER_ANSWERS.contains(answer.getAccept())
                        || !Constants.ORDER_UNCONFIRMED.equals(ride.getStatus())) {
                    throw new Fail(400);
                }
                if (answer.getAccept().equals(Constants.DRIVER_ACCEPT_TRUE)) {
                    ride.setStatus(Constants.ORDER_MOVING_TO_CLIENT);
                    d.status = Constants.DRIVER_STATUS_PROCESSING_ORDER;
                } else {
                    ride.setStatus(Constants.ORDER_DECLINED_BY_DRIVER);
                    d.cancellations = Math.max(0, d.cancellations - 1);
                    end(d);
                }
                return null;
            case "setTimeFromDriver":
                ride = ride(d);
                ride.setTime(now + gson.fromJson(body, int.class) * 60000L);
                return ride.getTime();
            case "updateOrderStatus":
                return updateOrderStatus(d, value(body), now);
            case "rideInfo":
                int id = gson.fromJson(body, int.class);
                for (Ride r : d.history) {
                    if (r.getId() == id) {
                        RideInfoForDriver rideInfo = new RideInfoForDriver(r.getDistance() + r.km, (int) Math.ceil(r.getPrice()),
                                r.getPrice() - r.stayingCost, r.stayingCost, r.stayingTime);
                        json = gson.toJsonTree(rideInfo).getAsJsonObject();
                        json.addProperty("cashless", cashless(r));
                        return json;
                    }
                }
                throw new Fail(404);
            case "ordersHistoryForPeriod":
                Period period = gson.fromJson(body, Period.class);
                List<OrdersHistoryToDriver> orders = new ArrayList<OrdersHistoryToDriver>();
                for (Ride r : d.history) {
                    if (r.getTime() >= period.getTimeFrom() && r.getTime() < period.getTimeTo()) {
                        OrdersHistoryToDriver order = new OrdersHistoryToDriver();
                        order.setTime(r.getTime());
                        String[] addresses = new String[r.getPath().size()];
                        for (int i = 0; i < addresses.length; i++) {
                            addresses[i] = r.getPath().get(i).generateAddress();
                        }
                        order.setPath(addresses);
                        order.setPrice((int) Math.ceil(r.getPrice()));
                        order.setPaymentType(r.getPaymentType());
                        order.setDistance(r.getDistance() + r.km);
                        order.setStatus(r.getStatus());
                        orders.add(order);
                    }
                }
                return orders;
            case "getHistoryStatistics":
                return perDay(d, gson.fromJson(body, Period.class));
            case "getStatistics":
                List<Integer> sums = new ArrayList<Integer>();
                for (CountAndSum day : perDay(d, gson.fromJson(body, Period.class))) {
                    sums.add(day.getSum());
                }
                return sums;
            default:
                throw new Fail(404);
        }
    }

    /** The classes the car may take: those whose tariff is not above its own class's. */
    private Map<String, Float> tariffs(Driver d) {
        Map<String, Float> tariffs = new LinkedHashMap<String, Float>();
        for (Map.Entry<String, Float> tariff : data.tariffs.entrySet()) {
            if (tariff.getValue() <= data.tariffs.get(d.car.carClass)) {
                tariffs.put(tariff.getKey(), tariff.getValue());
            }
        }
        return tariffs;
    }

    /** The order the driver has now; an offer left unanswered past its deadline is gone. */
    private Ride current(Driver d) {
        if (d.ride != null && Constants.ORDER_UNCONFIRMED.equals(d.ride.getStatus())
                && System.currentTimeMillis() > d.ride.getDeadline()) {
            d.ride = null;
        }
        return d.ride;
    }

    private Ride ride(Driver d) {
        Ride ride = current(d);
        if (ride == null) {
            throw new Fail(400);
        }
        return ride;
    }

    private void end(Driver d) {
        d.ride = null;
        d.status = Constants.DRIVER_STATUS_AVAILABLE;
    }

    private int cashless(Ride ride) {
        return Constants.ORDER_PAYMENT_TYPE_CASHLESS.equals(ride.getPaymentType()) ? (int) Math.ceil(ride.getPrice()) : 0;
    }

    /** Waiting from the given time until now is paid at the class's tariff for staying. */
    private void stay(Driver d, Ride ride, long from, long now) {
        if (now > from) {
            int seconds = (int) ((now - from) / 1000);
            float cost = seconds / 60f * data.stayingTariffs.get(d.carClass);
            ride.stayingTime += seconds;
            ride.stayingCost += cost;
            ride.setPrice(ride.getPrice() + cost);
        }
    }

    private long updateOrderStatus(Driver d, String status, long now) {
        if (!Constants.ORDER_STATUSES_AVAILABLE_FOR_DRIVER.contains(status)) {
            throw new Fail(400);
        }
        Ride ride = ride(d);
        String old = ride.getStatus();
        if (old.equals(Constants.ORDER_PAUSED) || old.equals(Constants.ORDER_PAUSED_FROM_WITH_PASSENGER)) {
            stay(d, ride, ride.pauseStart, now);
        }
        ride.setStatus(status);
        long price = (long) Math.ceil(ride.getPrice());
        switch (status) {
            case Constants.ORDER_ON_PLACE:
                ride.payFrom = now + data.freeWaitingMinutes * 60000L;
                return ride.payFrom;
            case Constants.ORDER_WITH_PASSENGER:
                if (old.equals(Constants.ORDER_ON_PLACE)) {
                    stay(d, ride, ride.payFrom, now);
                }
                return (long) Math.ceil(ride.getPrice());
            case Constants.ORDER_PAUSED:
            case Constants.ORDER_PAUSED_FROM_WITH_PASSENGER:
                ride.pauseStart = now;
                return now;
            case Constants.ORDER_COMPLETED:
                ride.setTime(now);
                d.history.add(ride);
                end(d);
                return price;
            case Constants.ORDER_CANCELLED_BY_DRIVER:
                d.cancellations = Math.max(0, d.cancellations - 1);
                end(d);
                return d.cancellations;
            case Constants.ORDER_DRIVER_BROKEN:
                end(d);
                return 0;
            default:
                return price;
        }
    }

    /** The count of the orders and the sum of the completed ones for each day of the period. */
    private List<CountAndSum> perDay(Driver d, Period period) {
        List<CountAndSum> days = new ArrayList<CountAndSum>();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(period.getTimeFrom());
        while (day.getTimeInMillis() < period.getTimeTo()) {
            long from = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
            CountAndSum countAndSum = new CountAndSum();
            for (Ride r : d.history) {
                if (r.getTime() >= from && r.getTime() < day.getTimeInMillis()) {
                    countAndSum.setCount(countAndSum.getCount() + 1);
                    if (Constants.ORDER_COMPLETED.equals(r.getStatus())) {
                        countAndSum.setSum(countAndSum.getSum() + (int) Math.ceil(r.getPrice()));
                    }
                }
            }
            days.add(countAndSum);
        }
        return days;
    }

    /** A route from the first point to the last through the others, ten steps a leg. */
    private static LatLon[] route(LatLon[] points) {
        List<LatLon> route = new ArrayList<LatLon>();
        for (int i = 0; i < points.length; i++) {
            for (int k = 0; k < 10 && i + 1 < points.length; k++) {
                LatLon a = points[i];
                LatLon b = points[i + 1];
                route.add(new LatLon(a.getLat() + (b.getLat() - a.getLat()) * k / 10, a.getLon() + (b.getLon() - a.getLon()) * k / 10));
            }
        }
        if (points.length > 0) {
            route.add(points[points.length - 1]);
        }
        return route.toArray(new LatLon[0]);
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.sin(Math.toRadians(lat2 - lat1) / 2);
        double dLon = Math.sin(Math.toRadians(lon2 - lon1) / 2);
        double a = dLat * dLat + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * dLon * dLon;
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private void push(Driver d, String dataType, String value) {
        if (d.regId == null) {
            log("no registration id from " + d.phone + ", push " + dataType + " dropped");
            return;
        }
        Push push = new Push(d.regId);
        push.extras.put("dataType", dataType);
        push.extras.put("value", value);
        pushes.add(push);
        log("push to " + d.regId + ": " + push.extras);
    }

    // Control surface: what dispatchers and clients do. Drivers are named by their phone as stored
    // (38 and ten digits).

    private Object control(String name, Map<String, String> query, String body) {
        String phone = query.get("phone");
        switch (name) {
            case "offer":
                return offer(phone, body.isEmpty() ? null : gson.fromJson(body, OrderDto.class));
            case "cancel":
                cancelOrder(phone);
                return null;
            case "funds":
                changeFunds(phone, Float.parseFloat(query.get("sum")));
                return null;
            case "notify":
                sendNotification(phone, query.get("text"));
                return null;
            case "missed":
                missedOrder(phone, Integer.parseInt(query.get("price")));
                return null;
            case "goout":
                callOut(phone);
                return null;
            case "delete":
                deleteDriver(phone);
                return null;
            case "sms":
                return smsCode(phone);
            case "errors":
                return errors();
            case "pushes":
                return takePushes();
            default:
                throw new Fail(404);
        }
    }

    /** Offers the order (the sample order of the seed data when null); answers its id. */
    public synchronized int offer(String phone, OrderDto order) {
        Driver d = driver(phone);
        if (current(d) != null) {
            throw new Fail(409);
        }
        Ride ride = gson.fromJson(gson.toJson(order == null ? data.sampleOrder : order), Ride.class);
        long now = System.currentTimeMillis();
        ride.setId(nextId++);
        ride.setStatus(Constants.ORDER_UNCONFIRMED);
        ride.setDeadline(now + Constants.TIME_FOR_DRIVERS_ANSWER);
        if (ride.getTime() == 0) {
            ride.setTime(now);
        }
        d.ride = ride;
        push(d, "order", String.valueOf(ride.getId()));
        return ride.getId();
    }

    /** The client cancels the driver's order; the driver learns it from the coordinates' answer. */
    public synchronized void cancelOrder(String phone) {
        Driver d = driver(phone);
        ride(d).setStatus(Constants.ORDER_CANCELLED_BY_CLIENT);
        end(d);
    }

    public synchronized void changeFunds(String phone, float sum) {
        Driver d = driver(phone);
        d.balance += sum;
        BalancePushMessage message = new BalancePushMessage();
        message.balance = d.balance;
        message.pay = sum;
        push(d, "change_funds", gson.toJson(message));
    }

    public synchronized void sendNotification(String phone, String text) {
        push(driver(phone), "custom_notification", text);
    }

    /** A missed order uses one cancellation. */
    public synchronized void missedOrder(String phone, int price) {
        Driver d = driver(phone);
        d.cancellations = Math.max(0, d.cancellations - 1);
        MissedOrderNotification notification = new MissedOrderNotification();
        notification.price = price;
        notification.cancellations = d.cancellations;
        push(d, "missed_order", gson.toJson(notification));
    }

    /** The client is coming out. */
    public synchronized void callOut(String phone) {
        push(driver(phone), "go_out", "");
    }

    public synchronized void deleteDriver(String phone) {
        Driver d = driver(phone);
        d.deleted = true;
        push(d, "driver_deleted", "");
    }

    /** A newer app is out: clients below this API version are refused from now on. */
    public synchronized void requireApi(int version) {
        data.minApiVersion = version;
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return driver(phone).sms;
    }

    /** The error reports sent, as "phone: text". */
    public synchronized List<String> errors() {
        return new ArrayList<String>(errors);
    }

    /** Hands out the pushes queued so far and forgets them. */
    public synchronized List<Push> takePushes() {
        List<Push> taken = new ArrayList<Push>(pushes);
        pushes.clear();
        return taken;
    }
}
