// Stands for the TV listings side of the app's backend: events made from the data file's schedule lines, as the app reads them.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Guide {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String NOFILTER = "0";

    static final class Ev {
        final int id;
        final JsonNode channel;
        final JsonNode program;
        final Instant start;
        final Instant end;

        Ev(int id, JsonNode channel, JsonNode program, Instant start, Instant end) {
            this.id = id;
            this.channel = channel;
            this.program = program;
            this.start = start;
            this.end = end;
        }

        String category() {
            return program.get("category").asText();
        }

        String genre() {
            return program.get("genre").asText();
        }
    }

    private final ObjectMapper mapper;
    private final JsonNode data;
    private final ZoneId zone = ZoneId.systemDefault();
    private final Map<String, JsonNode> programs = new HashMap<>();
    private final Map<String, String> genreNames = new HashMap<>();
    private LocalDate builtFor;
    private List<Ev> events;

    Guide(ObjectMapper mapper, JsonNode data) {
        this.mapper = mapper;
        this.data = data;
        for (JsonNode p : data.get("programs"))
            programs.put(p.get("id").asText(), p);
        for (JsonNode g : data.get("genres"))
            genreNames.put(g.get("id").asText(), g.get("name").asText());
    }

    boolean hasProgram(String id) {
        return programs.containsKey(id);
    }

    JsonNode channel(String id) {
        for (JsonNode c : data.get("channels"))
            if (c.get("id").asText().equals(id))
                return c;
        return null;
    }

    /** Events of yesterday to six days ahead (server time zone), remade when the server's day changes. */
    List<Ev> events() {
        LocalDate today = LocalDate.now(zone);
        if (today.equals(builtFor))
            return events;
        List<Ev> list = new ArrayList<>();
        int ci = 0;
        for (JsonNode c : data.get("channels")) {
            JsonNode lines = data.get("schedule").get(c.get("id").asText());
            for (int d = -1; d < 7; d++) {
                LocalDate date = today.plusDays(d);
                for (int i = 0; i < lines.size(); i++) {
                    JsonNode line = lines.get(i);
                    JsonNode next = lines.get((i + 1) % lines.size());
                    LocalDate endDate = i + 1 < lines.size() ? date : date.plusDays(1);
                    String pid = line.get(1 + Math.floorMod(date.toEpochDay(), line.size() - 1)).asText();
                    list.add(new Ev((int) date.toEpochDay() * 1000 + ci * 100 + i, c, programs.get(pid),
                            at(date, line), at(endDate, next)));
                }
            }
            ci++;
        }
        list.sort(Comparator.comparing((Ev e) -> e.start));
        builtFor = today;
        events = list;
        return list;
    }

    private Instant at(LocalDate date, JsonNode line) {
        return ZonedDateTime.of(date, LocalTime.parse(line.get(0).asText()), zone).toInstant();
    }

    Ev event(int id) {
        for (Ev e : events())
            if (e.id == id)
                return e;
        return null;
    }

    /** The client's UTCoffset ("+0100" arrives as " 0100"); the server's own offset when absent. */
    ZoneOffset offset(String utc) {
        if (utc == null || utc.isBlank())
            return zone.getRules().getOffset(Instant.now());
        utc = utc.trim();
        return ZoneOffset.of(Character.isDigit(utc.charAt(0)) ? "+" + utc : utc);
    }

    List<Ev> upcoming() {
        Instant now = Instant.now();
        return select(e -> e.end.isAfter(now));
    }

    List<Ev> select(Predicate<Ev> p) {
        return events().stream().filter(p).collect(Collectors.toList());
    }

    /** The next airing of each program among the given events, kept in their order. */
    static List<Ev> nextOfEachProgram(List<Ev> list) {
        Map<String, Ev> first = new LinkedHashMap<>();
        for (Ev e : list)
            first.putIfAbsent(e.program.get("id").asText(), e);
        return new ArrayList<>(first.values());
    }

    /** The next airing of each program rated 4 or more under the given key, best first. */
    static List<Ev> byRating(List<Ev> list, String key) {
        List<Ev> out = nextOfEachProgram(list);
        out.removeIf(e -> e.program.path(key).asInt() < 4);
        out.sort(Comparator.comparing((Ev e) -> -e.program.path(key).asInt()));
        return out;
    }

    /** The events airing on that day ("yyyy-MM-dd") of the client's offset. */
    List<Ev> onDay(String day, ZoneOffset off) {
        Instant from = LocalDate.parse(day).atStartOfDay(off).toInstant();
        Instant to = from.plus(Duration.ofDays(1));
        return select(e -> e.end.isAfter(from) && e.start.isBefore(to));
    }

    static List<Ev> filter(List<Ev> list, String category, String genre) {
        return list.stream().filter(e -> (NOFILTER.equals(category) || e.category().equals(category))
                && (NOFILTER.equals(genre) || e.genre().equals(genre))).collect(Collectors.toList());
    }

    static boolean textMatches(Ev e, String text) {
        String t = fold(text);
        return fold(e.program.path("title").asText()).contains(t) || fold(e.program.path("episodeTitle").asText()).contains(t);
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /** The LIST shape: the events narrowed by category and genre, with counts per category and per genre. */
    ObjectNode list(List<Ev> base, String category, String genre, ZoneOffset off, Set<String> favs) {
        ObjectNode msg = mapper.createObjectNode();
        ArrayNode out = msg.putArray("events");
        for (Ev e : filter(base, category, genre))
            out.add(item(e, off, favs));
        msg.set("filters", filters(base, category));
        return msg;
    }

    /** Category counts over all the events; genre counts over those of the chosen category. */
    ObjectNode filters(List<Ev> base, String category) {
        ObjectNode f = mapper.createObjectNode();
        counts(f.putArray("categoryFilters"), "categoryId", "allCategoriesName", "categories", base, Ev::category);
        counts(f.putArray("genreFilters"), "genreId", "allGenresName", "genres", filter(base, category, NOFILTER), Ev::genre);
        return f;
    }

    /** The "all" entry with every event, then each entry of the data list that some event has, with its count. */
    private void counts(ArrayNode out, String idKey, String allName, String entries, List<Ev> events, Function<Ev, String> idOf) {
        out.addObject().put(idKey, NOFILTER).put("name", data.get(allName).asText()).put("numResults", events.size());
        for (JsonNode c : data.get(entries)) {
            long n = events.stream().filter(e -> idOf.apply(e).equals(c.get("id").asText())).count();
            if (n > 0)
                out.addObject().put(idKey, c.get("id").asText()).put("name", c.get("name").asText()).put("numResults", n);
        }
    }

    ObjectNode program(JsonNode p, Set<String> favs) {
        ObjectNode o = p.deepCopy();
        o.remove(List.of("category", "highlighted"));
        String id = p.get("id").asText();
        o.put("genre", genreNames.get(p.get("genre").asText()));
        o.put("image", "/img/programs/" + id + ".jpg");
        o.put("url", "/es/programa/" + id);
        String title = URLEncoder.encode(p.get("title").asText(), StandardCharsets.UTF_8);
        for (Map.Entry<String, JsonNode> s : data.get("socialUrls").properties())
            o.put(s.getKey(), s.getValue().asText() + title);
        o.put("favorite", favs.contains(id) ? "1" : "0");
        return o;
    }

    /** An EventItem (list row and card event). */
    ObjectNode item(Ev e, ZoneOffset off, Set<String> favs) {
        ObjectNode o = guideItem(e, off, favs);
        o.put("dayStartStr", dayText(e.start.atOffset(off).toLocalDate(), LocalDate.now(off)));
        o.put("hourStartStr", e.start.atOffset(off).toLocalTime().toString());
        o.put("channelName", e.channel.get("name").asText());
        o.put("channelLogoTransparent", e.channel.get("logoTransparent").asText());
        return o;
    }

    ObjectNode guideItem(Ev e, ZoneOffset off, Set<String> favs) {
        ObjectNode o = mapper.createObjectNode();
        o.put("id", e.id);
        o.put("start", TIME.format(e.start.atOffset(off)));
        o.put("end", TIME.format(e.end.atOffset(off)));
        o.set("program", program(e.program, favs));
        return o;
    }

    /** The card: the event, and its program beside it. */
    ObjectNode ficha(Ev e, ZoneOffset off, Set<String> favs) {
        ObjectNode event = item(e, off, favs);
        ObjectNode o = mapper.createObjectNode();
        o.set("program", event.remove("program"));
        o.set("event", event);
        return o;
    }

    private static String dayText(LocalDate day, LocalDate today) {
        long diff = day.toEpochDay() - today.toEpochDay();
        if (diff == 0)
            return "Hoy";
        if (diff == 1)
            return "Mañana";
        if (diff == -1)
            return "Ayer";
        String name = day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.forLanguageTag("es"));
        return Character.toUpperCase(name.charAt(0)) + name.substring(1) + " " + day.getDayOfMonth();
    }
}
