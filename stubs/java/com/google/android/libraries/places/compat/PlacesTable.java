/*
 * Stand-in data for Google Places SDK compat (not served by any registry reachable here): the places
 * GeoDataClient answers from, in the three areas served by the app (Modena, Reggio Emilia, Piacenza).
 * Real streets, squares and buildings; coordinates are approximate (a few tens of metres).
 */
package com.google.android.libraries.places.compat;

final class PlacesTable {

    private PlacesTable() {
    }

    /**
     * A fixed list of 32 places stands in for Google's place database, so no address outside these
     * three towns is ever predicted. Predictions come out in this array's order, not ranked by
     * relevance as the real service does. The ids are readable slugs, where real Places ids are
     * opaque strings issued by Google.
     */
    static final Place[] PLACES = {
            // Modena
            new Place("mo-stazione", "Stazione di Modena", "Piazza Dante Alighieri, 41121 Modena MO, Italia", 44.6544, 10.9309),
            new Place("mo-piazza-grande", "Piazza Grande", "41121 Modena MO, Italia", 44.6462, 10.9255),
            new Place("mo-piazza-roma", "Piazza Roma", "41121 Modena MO, Italia", 44.6479, 10.9274),
            new Place("mo-via-emilia", "Via Emilia Centro", "41121 Modena MO, Italia", 44.6463, 10.9238),
            new Place("mo-largo-garibaldi", "Largo Garibaldi", "41121 Modena MO, Italia", 44.6453, 10.9318),
            new Place("mo-giardini", "Giardini Ducali", "Corso Canalgrande, 41121 Modena MO, Italia", 44.6482, 10.9297),
            new Place("mo-policlinico", "Policlinico di Modena", "Via del Pozzo 71, 41124 Modena MO, Italia", 44.6363, 10.9424),
            new Place("mo-baggiovara", "Ospedale Civile di Baggiovara", "Via Pietro Giardini 1355, 41126 Modena MO, Italia", 44.5977, 10.8690),
            new Place("mo-braglia", "Stadio Alberto Braglia", "Viale Monte Kosica, 41121 Modena MO, Italia", 44.6500, 10.9343),
            new Place("mo-museo-ferrari", "Museo Enzo Ferrari", "Via Paolo Ferrari 85, 41121 Modena MO, Italia", 44.6528, 10.9290),
            new Place("mo-campus", "Campus universitario", "Via Giuseppe Campi 213, 41125 Modena MO, Italia", 44.6303, 10.9465),
            // Reggio Emilia
            new Place("re-stazione", "Stazione di Reggio Emilia", "Piazzale Guglielmo Marconi, 42121 Reggio Emilia RE, Italia", 44.6975, 10.6430),
            new Place("re-mediopadana", "Stazione Reggio Emilia AV Mediopadana", "Piazzale Europa, 42124 Reggio Emilia RE, Italia", 44.7228, 10.6015),
            new Place("re-prampolini", "Piazza Camillo Prampolini", "42121 Reggio Emilia RE, Italia", 44.6979, 10.6307),
            new Place("re-san-prospero", "Piazza San Prospero", "42121 Reggio Emilia RE, Italia", 44.6984, 10.6318),
            new Place("re-vittoria", "Piazza della Vittoria", "42121 Reggio Emilia RE, Italia", 44.6993, 10.6338),
            new Place("re-teatro-valli", "Teatro Municipale Romolo Valli", "Piazza Martiri del 7 Luglio 7, 42121 Reggio Emilia RE, Italia", 44.6999, 10.6328),
            new Place("re-via-emilia", "Via Emilia San Pietro", "42121 Reggio Emilia RE, Italia", 44.6978, 10.6368),
            new Place("re-parco-popolo", "Parco del Popolo", "42121 Reggio Emilia RE, Italia", 44.7005, 10.6290),
            new Place("re-arcispedale", "Arcispedale Santa Maria Nuova", "Viale Risorgimento 80, 42123 Reggio Emilia RE, Italia", 44.6921, 10.6462),
            new Place("re-stadio", "Stadio Città del Tricolore", "Piazzale Atleti Azzurri d'Italia 1, 42122 Reggio Emilia RE, Italia", 44.7148, 10.6491),
            new Place("re-san-lazzaro", "Campus San Lazzaro", "Via Giovanni Amendola 2, 42122 Reggio Emilia RE, Italia", 44.6866, 10.6555),
            // Piacenza
            new Place("pc-stazione", "Stazione di Piacenza", "Piazzale Guglielmo Marconi, 29122 Piacenza PC, Italia", 45.0463, 9.7068),
            new Place("pc-cavalli", "Piazza Cavalli", "29121 Piacenza PC, Italia", 45.0527, 9.6929),
            new Place("pc-duomo", "Piazza Duomo", "29121 Piacenza PC, Italia", 45.0505, 9.6962),
            new Place("pc-farnese", "Palazzo Farnese", "Piazza Cittadella 29, 29121 Piacenza PC, Italia", 45.0557, 9.6965),
            new Place("pc-corso", "Corso Vittorio Emanuele II", "29121 Piacenza PC, Italia", 45.0500, 9.6906),
            new Place("pc-stradone", "Stradone Farnese", "29121 Piacenza PC, Italia", 45.0488, 9.6878),
            new Place("pc-passeggio", "Pubblico Passeggio", "29121 Piacenza PC, Italia", 45.0475, 9.6990),
            new Place("pc-ospedale", "Ospedale Guglielmo da Saliceto", "Via Giuseppe Taverna 49, 29121 Piacenza PC, Italia", 45.0511, 9.6848),
            new Place("pc-garilli", "Stadio Leonardo Garilli", "Via Gorra, 29122 Piacenza PC, Italia", 45.0381, 9.6828),
            new Place("pc-cattolica", "Università Cattolica del Sacro Cuore", "Via Emilia Parmense 84, 29122 Piacenza PC, Italia", 45.0384, 9.7255),
    };
}
