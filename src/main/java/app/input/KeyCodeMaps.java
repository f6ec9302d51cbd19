package app.input;

import java.util.HashMap;
import keys.KeyCodePair;
import modifiers.ModifierGroup;

// Maps Linux input key codes to physical key codes.
public abstract class KeyCodeMaps {

    /**
     * Keyed by Linux input key code; each value is the physical key code that event code produces.
     * Lookups for codes not listed find no entry.
     */
    public static final HashMap<Long, Long> keyCodeMap;

    /**
     * Created empty in the second static block and never filled there.
     */
    public static final HashMap<Long, Long> usageMap;
    /**
     * One group per modifier meta state, each pairing the left and right physical key with a
     * second code for that side.
     */
    public static final ModifierGroup[] chordMappings;

    static {
        // Every put below overwrites on a duplicate key, so each Linux code must appear only once
        // or the later line wins.
        HashMap<Long, Long> map = new HashMap<>(0);
        map.put(464L, 18L);
        map.put(205L, 20L);
        map.put(142L, 65666L); // Sleep -> Sleep
        map.put(143L, 65667L); // Wake up -> Wake

        // Linux BTN_* button codes
        map.put(256L, 392961L);
        map.put(288L, 392961L);
        map.put(257L, 392962L);
        map.put(289L, 392962L);
        map.put(258L, 392963L);
        map.put(290L, 392963L);
        map.put(259L, 392964L);
        map.put(291L, 392964L);
        map.put(260L, 392965L);
        map.put(292L, 392965L);
        map.put(261L, 392966L);
        map.put(293L, 392966L);
        map.put(262L, 392967L);
        map.put(294L, 392967L);
        map.put(263L, 392968L);
        map.put(295L, 392968L);
        map.put(264L, 392969L);
        map.put(296L, 392969L);
        map.put(265L, 392970L);
        map.put(297L, 392970L);

        // The fold continues to 271 and 303, which end at 392976; the codes after that have no
        // twin.
        map.put(266L, 392971L);
        map.put(298L, 392971L);
        map.put(267L, 392972L);
        map.put(299L, 392972L);
        map.put(268L, 392973L);
        map.put(300L, 392973L);
        map.put(269L, 392974L);
        map.put(301L, 392974L);
        map.put(270L, 392975L);
        map.put(302L, 392975L);
        map.put(271L, 392976L);
        map.put(303L, 392976L);

        // From here the button targets keep counting up from 392977 to 392991 while the source
        // codes are out of order, so the pairing is fixed per line, not by position.
        map.put(304L, 392977L);
        map.put(305L, 392978L);
        map.put(306L, 392979L);
        map.put(310L, 392980L);
        map.put(312L, 392981L);

        map.put(316L, 392982L);
        map.put(311L, 392983L);
        map.put(313L, 392984L);
        map.put(314L, 392985L);
        map.put(315L, 392986L);
        map.put(317L, 392987L);
        map.put(318L, 392988L);
        map.put(307L, 392989L);
        map.put(308L, 392990L);
        map.put(309L, 392991L);

        // Letters follow keyboard layout on the Linux side but alphabetical order on the target
        // side: A is 458756 and each letter adds one, up to Z at 458781.
        map.put(30L, 458756L); // A -> A
        map.put(48L, 458757L); // B -> B
        map.put(46L, 458758L); // C -> C
        map.put(32L, 458759L); // D -> D
        map.put(18L, 458760L); // E -> E
        map.put(33L, 458761L); // F -> F
        map.put(34L, 458762L); // G -> G
        map.put(35L, 458763L); // H -> H
        map.put(23L, 458764L); // I -> I
        map.put(36L, 458765L); // J -> J
        map.put(37L, 458766L); // K -> K
        map.put(38L, 458767L); // L -> L
        map.put(50L, 458768L); // M -> M
        map.put(49L, 458769L); // N -> N
        map.put(24L, 458770L); // O -> O
        map.put(25L, 458771L); // P -> P
        map.put(16L, 458772L); // Q -> Q
        map.put(19L, 458773L); // R -> R
        map.put(31L, 458774L); // S -> S
        map.put(20L, 458775L); // T -> T
        map.put(22L, 458776L); // U -> U
        map.put(47L, 458777L); // V -> V
        map.put(17L, 458778L); // W -> W
        map.put(45L, 458779L); // X -> X
        map.put(21L, 458780L); // Y -> Y
        map.put(44L, 458781L); // Z -> Z

        // Digits run 1 through 9 then 0, with targets 458782 to 458791, so 0 is last and not
        // first.
        map.put(2L, 458782L); // 1 -> 1
        map.put(3L, 458783L); // 2 -> 2
        map.put(4L, 458784L); // 3 -> 3
        map.put(5L, 458785L); // 4 -> 4
        map.put(6L, 458786L); // 5 -> 5
        map.put(7L, 458787L); // 6 -> 6
        map.put(8L, 458788L); // 7 -> 7
        map.put(9L, 458789L); // 8 -> 8
        map.put(10L, 458790L); // 9 -> 9
        map.put(11L, 458791L); // 0 -> 0

        map.put(28L, 458792L); // Return -> Return
        map.put(1L, 458793L); // Esc -> Esc
        map.put(14L, 458794L); // Backspace -> Backspace
        map.put(15L, 458795L); // Tab -> Tab
        map.put(57L, 458796L); // Space -> Space

        // The punctuation targets skip 458802; both 43 and 86 land on 458801, so the reverse
        // direction cannot tell them apart.
        map.put(12L, 458797L); // - -> - (-_)
        map.put(13L, 458798L); // = -> = (=+)
        map.put(26L, 458799L); // [ -> [ ([{)
        map.put(27L, 458800L); // ] -> ] (]})
        map.put(43L, 458801L); // \ -> \ (\|)
        map.put(86L, 458801L);
        map.put(39L, 458803L); // ; -> ; (;:)
        map.put(40L, 458804L); // ' -> ' ('")
        map.put(41L, 458805L); // ` -> ` (`~)
        map.put(51L, 458806L); // , -> , (,<)
        map.put(52L, 458807L); // . -> . (.>)
        map.put(53L, 458808L); // / -> / (/?)

        map.put(58L, 458809L); // CAPS -> Caps Lock
        map.put(59L, 458810L); // F1 -> F1
        map.put(60L, 458811L); // F2 -> F2
        map.put(61L, 458812L); // F3 -> F3
        map.put(62L, 458813L); // F4 -> F4
        map.put(63L, 458814L); // F5 -> F5
        map.put(64L, 458815L); // F6 -> F6
        map.put(65L, 458816L); // F7 -> F7
        map.put(66L, 458817L); // F8 -> F8
        map.put(67L, 458818L); // F9 -> F9
        map.put(68L, 458819L); // F10 -> F10
        map.put(87L, 458820L); // F11 -> F11
        map.put(88L, 458821L); // F12 -> F12

        map.put(99L, 458822L); // SysRq -> PrintScreen
        map.put(70L, 458823L); // Scroll Lock -> Scroll lock
        map.put(119L, 458824L); // Pause -> Pause
        // Several source codes share one target here and below, such as Pause and Break, or PgUp
        // and scroll up; any reverse lookup sees only one of them.
        map.put(411L, 458824L); // Break -> Pause
        map.put(110L, 458825L); // Insert -> Insert
        map.put(102L, 458826L); // Home -> Home
        map.put(104L, 458827L); // PgUp -> PageUp
        map.put(177L, 458827L); // Scroll up -> PageUp
        map.put(111L, 458828L); // Delete -> Delete
        map.put(107L, 458829L); // End -> End
        map.put(109L, 458830L); // PgDn -> PageDown
        map.put(178L, 458830L); // Scroll down -> PageDown
        map.put(106L, 458831L); // Right -> Right
        map.put(105L, 458832L); // Left -> Left
        map.put(108L, 458833L); // Down -> Down
        map.put(103L, 458834L); // Up -> Up

        // Keypad digits in this block run 1 to 9 then 0, from 458841 to 458850, with Num . right
        // after at 458851.
        map.put(69L, 458835L); // NumLock -> Num Lock
        map.put(98L, 458836L); // Num/ -> Num /
        map.put(55L, 458837L); // Num* -> Num *
        map.put(74L, 458838L); // Num- -> Num -
        map.put(78L, 458839L); // Num+ -> Num +
        map.put(96L, 458840L); // NumEnter -> Num Enter
        map.put(79L, 458841L); // Num1 -> Num 1
        map.put(80L, 458842L); // Num2 -> Num 2
        map.put(81L, 458843L); // Num3 -> Num 3
        map.put(75L, 458844L); // Num4 -> Num 4
        map.put(76L, 458845L); // Num5 -> Num 5
        map.put(77L, 458846L); // Num6 -> Num 6
        map.put(71L, 458847L); // Num7 -> Num 7
        map.put(72L, 458848L); // Num8 -> Num 8
        map.put(73L, 458849L); // Num9 -> Num 9
        map.put(82L, 458850L); // Num0 -> Num 0
        map.put(83L, 458851L); // Num. -> Num .
        map.put(139L, 458853L); // Menu -> Application
        map.put(127L, 458853L);
        map.put(152L, 458854L);
        map.put(116L, 458854L);
        map.put(117L, 458855L); // Num= -> Num =
        map.put(183L, 458856L); // F13 -> F13
        map.put(184L, 458857L); // F14 -> F14
        map.put(185L, 458858L); // F15 -> F15
        map.put(186L, 458859L); // F16 -> F16
        map.put(187L, 458860L); // F17 -> F17
        map.put(188L, 458861L); // F18 -> F18
        map.put(189L, 458862L); // F19 -> F19
        map.put(190L, 458863L); // F20 -> F20
        map.put(191L, 458864L); // F21 -> F21
        map.put(192L, 458865L); // F22 -> F22
        map.put(193L, 458866L); // F23 -> F23
        map.put(194L, 458867L); // F24 -> F24

        map.put(134L, 458868L);
        map.put(138L, 458869L);
        map.put(353L, 458871L);
        map.put(129L, 458873L);
        map.put(131L, 458874L);
        map.put(137L, 458875L);
        map.put(133L, 458876L);
        map.put(135L, 458877L);
        map.put(136L, 458878L);
        map.put(113L, 458879L); // Mute -> Mute
        map.put(115L, 458880L); // Volume Up -> Volume Up
        map.put(114L, 458881L); // Volume Down -> Volume Down

        // Two different Linux codes give the same keypad-comma key.
        map.put(95L, 458885L); // KPComma -> Num Pad comma
        map.put(121L, 458885L); // KPComma -> Num Pad comma

        map.put(89L, 458887L);
        map.put(124L, 458889L);
        map.put(92L, 458890L);
        map.put(94L, 458891L);
        map.put(90L, 458898L);
        map.put(91L, 458899L);
        map.put(130L, 458915L);
        map.put(179L, 458934L);
        map.put(180L, 458935L);

        // These eight modifier targets, 458976 to 458983, are the same values listed in
        // chordMappings, so changing one here also needs a change there.
        map.put(29L, 458976L); // LEFTCTRL -> Left Ctrl
        map.put(42L, 458977L); // LEFTSHIFT -> Left Shift
        map.put(56L, 458978L); // LEFTALT -> Left Alt
        map.put(125L, 458979L); // LEFTMETA -> Left Gui (Meta)
        map.put(97L, 458980L); // RIGHTCTRL -> Right Ctrl
        map.put(54L, 458981L); // RIGHTSHIFT -> Right Shift
        map.put(100L, 458982L); // RIGHTALT -> Right Alt
        map.put(126L, 458983L); // RIGHTMETA -> Right Gui (Meta)

        // Targets in this last block sit in a separate range from 786528 upward, apart from the
        // keyboard range near 458752.
        map.put(358L, 786528L);
        map.put(370L, 786529L);
        map.put(225L, 786543L);
        map.put(224L, 786544L);
        map.put(405L, 786563L);
        map.put(174L, 786580L);
        map.put(402L, 786588L); // Media keys -> Channel Up
        map.put(403L, 786589L); // Media keys -> Channel Down
        map.put(200L, 786608L);
        map.put(207L, 786608L);
        map.put(201L, 786609L);
        map.put(167L, 786610L);
        map.put(208L, 786611L);
        map.put(168L, 786612L);
        map.put(163L, 786613L);
        map.put(165L, 786614L);
        map.put(128L, 786615L);
        map.put(166L, 786615L);
        map.put(161L, 786616L);
        map.put(162L, 786616L);
        map.put(164L, 786637L);
        map.put(209L, 786661L);
        map.put(155L, 786826L);
        map.put(215L, 786826L);
        map.put(429L, 786829L);
        map.put(397L, 786830L);
        map.put(583L, 786891L);
        map.put(160L, 786947L);
        map.put(206L, 786947L);
        map.put(210L, 786952L);
        map.put(217L, 786977L); // Search -> Search
        map.put(159L, 786981L);
        map.put(156L, 786986L);
        map.put(182L, 787065L);

        // The field is assigned only after every entry is in, so it is never seen half-filled.
        keyCodeMap = map;
    }

    static {
        // Built with the no-argument constructor, unlike keyCodeMap, which passes 0.
        usageMap = new HashMap<>();

        // Ctrl, Shift and Alt meta states with their left and right keys
        chordMappings = new ModifierGroup[]{
            new ModifierGroup(4096, new KeyCodePair[]{
                new KeyCodePair(458976L, 8589934848L),
                new KeyCodePair(458980L, 8589934849L)
            }),
            new ModifierGroup(1, new KeyCodePair[]{
                new KeyCodePair(458977L, 8589934850L),
                new KeyCodePair(458981L, 8589934851L)
            }),
            new ModifierGroup(2, new KeyCodePair[]{
                new KeyCodePair(458978L, 8589934852L),
                new KeyCodePair(458982L, 8589934853L)
            })
        };
    }

}
