package hu.torlarix.register.constants;

/**
 * MockSettings - Globális kapcsoló a mock adatok és szolgáltatások kezeléséhez.
 *
 * Használat:
 * - Mock mód bekapcsolása: MockSettings.MOCK_ENABLED = true
 * - Mock mód kikapcsolása: MockSettings.MOCK_ENABLED = false
 */
public class MockSettings {

    /**
     * MOCK_ENABLED - A mock lekérdezések globális vezérlője
     *
     * @default false - Alapértelmezett kikapcsolt állapot
     */
    public static boolean MOCK_ENABLED = false;
}
