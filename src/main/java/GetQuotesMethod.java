/**
 * Chooses which price sides history loads: ASK or BID alone, LAST both.
 */
enum GetQuotesMethod {

    ASK,
    BID,
    LAST
}
