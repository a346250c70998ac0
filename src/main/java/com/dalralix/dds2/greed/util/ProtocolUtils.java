/*
 * Static helpers that read, derive from and edit order-group and order messages; the only state is
 * a logger and a few constant property keys. Netting the FILLED orders of a group gives a
 * position: calculatePositionModified finds side and amount, prices it with
 * regetWeightedAvgExecutionPrice over the opening fills, and names it with getPositionTag.
 * createPositionClosingOrder builds an opposite order from that result. Other helpers find orders,
 * replace them in a group's list in place, set the stop fields of entry orders, and render an
 * order as one text line. getEntryStopDirection gives exactly the directions that makeLimit and
 * makeMIT accept for a given side.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.Instrument;
import com.dalralix.dds3.transport.msg.acc.PackedAccountInfoMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.dds3.transport.msg.types.PositionSide;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.transport.common.model.type.Position;
import com.dalralix.ui.l10n.format.JLocalizableNumberFormatManager;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtocolUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProtocolUtils.class);
    /**
     * IFD_SLAVE and IFD_MASTER are plain string constants; DISABLED, SELECTED, OCO and
     * IS_BO_CANCELL_REPLACE are the keys read from and written to an order's properties map by the
     * flag accessors further down.
     */
    public static final String IFD_SLAVE = "ifds";
    public static final String IFD_MASTER = "ifdm";
    public static final String DISABLED = "DISABLED";
    public static final String SELECTED = "SELECTED";
    public static final String OCO = "ocoGroup";
    public static final String IS_BO_CANCELL_REPLACE = "isBOcr";

    /**
     *
     * @param orderGroupMessage order group message
     * @return Opening order, null in case of nothing found
     */
    public static OrderMessageExt getOpeningOrder(OrderGroupMessage orderGroupMessage) {
        // There is no null guard here, unlike the stop-loss and take-profit lookups, so the group
        // and its order list must both be non-null. The first OPEN order in list order wins.
        for (OrderMessageExt order : orderGroupMessage.getOrders()) {
            if (order.getDirection() == OrderDirection.OPEN) {
                return order;
            }
        }

        return null;
    }

    /**
     * Returns the first order in list order whose isStopLoss flag is set, or null for a null
     * group, a null order list or no match.
     */
    public static OrderMessageExt getStopLossOrder(OrderGroupMessage orderGroupMessage) {
        if (orderGroupMessage == null || orderGroupMessage.getOrders() == null) {
            return null;
        }
        for (OrderMessageExt order : orderGroupMessage.getOrders()) {
            if (order.isStopLoss()) {
                return order;
            }
        }
        return null; //Default value to act as not found.
    }

    /**
     *
     * @param orderGroupMessage order group message
     * @return take profit order, null in case of nothing found
     */
    public static OrderMessageExt getTakeProfitOrder(OrderGroupMessage orderGroupMessage) {
        if (orderGroupMessage == null || orderGroupMessage.getOrders() == null) {
            return null;
        }
        for (OrderMessageExt order : orderGroupMessage.getOrders()) {
            if (order.isTakeProfit()) {
                return order;
            }
        }
        return null; //Default value to act as not found.
    }

    /**
     * Collects one group id per group, in group order, keeping duplicates; empty or absent groups
     * (as judged by ObjectUtils.isNullOrEmpty) give an empty mutable list.
     */
    public static Collection<String> getPositionIds(PackedAccountInfoMessage packedAccountInfoMessage) {
        Collection<String> positionsIds = new ArrayList<String>();
        if (!ObjectUtils.isNullOrEmpty(packedAccountInfoMessage.getGroups())) {
            for (OrderGroupMessage orderGroupMessage : packedAccountInfoMessage.getGroups()) {
                positionsIds.add(orderGroupMessage.getOrderGroupId());
            }
        }
        return positionsIds;
    }

    public static Collection<String> getOrderIds(PackedAccountInfoMessage packedAccountInfoMessage) {
        Collection<String> ordersIds = new ArrayList<String>();
        // The standalone order list has no null check, so the message must carry a non-null order
        // list.
        for (OrderMessage orderMessage : packedAccountInfoMessage.getOrders()) {
            ordersIds.add(orderMessage.getOrderId());
        }
        return ordersIds;
    }

    /**
     * Comparing with == keeps this null-tolerant: an order with no direction is neither opening
     * nor closing.
     */
    public static boolean isOpening(OrderMessage orderMessage) {
        OrderDirection orderDirection = orderMessage.getDirection();
        return OrderDirection.OPEN == orderDirection;
    }

    public static boolean isClosing(OrderMessage orderMessage) {
        OrderDirection orderDirection = orderMessage.getDirection();
        return OrderDirection.CLOSE == orderDirection;
    }

    /**
     * A non-zero pricePosOpen on the group is taken as is; a null or zero value falls through to
     * recomputing a price from the fills.
     */
    public static BigDecimal getPriceOpen(OrderGroupMessage orderGroupMessage) {
        if (orderGroupMessage.getPricePosOpen() != null && orderGroupMessage.getPricePosOpen().signum() != 0) {
            return orderGroupMessage.getPricePosOpen();
        }

        List<OrderMessageExt> orders = orderGroupMessage.getOrders();
        BigDecimal buyAmount = BigDecimal.ZERO;
        BigDecimal sellAmount = BigDecimal.ZERO;
        BigDecimal buySecAmount = BigDecimal.ZERO;
        BigDecimal sellSecAmount = BigDecimal.ZERO;

        BigDecimal positionPrice = null;
        // Totals use the absolute amount, while the notional uses the amount as given, so the
        // average assumes positive amounts. Only FILLED orders count, and orders whose side is
        // neither BUY nor SELL are skipped.
        for (OrderMessage order : orders) {
            if (order.getState() == OrderState.FILLED) {
                BigDecimal secAmount = order.getAmount().multiply(order.getPriceClient());
                if (order.getSide() == OrderSide.BUY) {
                    buyAmount = buyAmount.add(order.getAmount().abs());
                    buySecAmount = buySecAmount.add(secAmount);
                } else if (order.getSide() == OrderSide.SELL) {
                    sellAmount = sellAmount.add(order.getAmount().abs());
                    sellSecAmount = sellSecAmount.add(secAmount);
                }
            }
        }

        // The larger side sets the price. Example: buy 100 at 1.2 and sell 50 at 1.3 gives 120 /
        // 100 = 1.2. A tie such as 100 each falls to the else branch and uses the sell average. No
        // fills at all leave the result null.
        if (buyAmount.compareTo(sellAmount) > 0) {
            if (buyAmount.compareTo(BigDecimal.ZERO) > 0) {
                // DECIMAL64 caps the quotient at 16 significant digits, so a non-terminating
                // division cannot throw. stripTrailingZeros turns 1.2000 into 1.2.
                positionPrice = buySecAmount.divide(buyAmount, MathContext.DECIMAL64).stripTrailingZeros();
            }
        } else if (sellAmount.compareTo(BigDecimal.ZERO) > 0) {
            positionPrice = sellSecAmount.divide(sellAmount, MathContext.DECIMAL64).stripTrailingZeros();
        }

        return positionPrice;
    }

    /**
     * @param orderGroupMessage order group for calculation
     * @return Position for specified order group
     */
    public static Position calculatePositionModified(OrderGroupMessage orderGroupMessage) {
        // Returns null when the group is flat. Otherwise it returns a fresh Position whose amount
        // is the absolute net of filled buys and sells, and whose open price comes only from the
        // filled OPEN orders.
        Position result = new Position();
        List<OrderMessageExt> orders = orderGroupMessage.getOrders();

        List<OrderMessageExt> openingOrders = new ArrayList<OrderMessageExt>();

        BigDecimal buyAmount = BigDecimal.ZERO;
        BigDecimal sellAmount = BigDecimal.ZERO;

        BigDecimal priceClientInitial = null;

        // The getOrders list must be non-null. Every FILLED order adds to the buy or sell total,
        // but only FILLED OPEN orders are kept for the open price and the initial client price.
        for (OrderMessageExt order : orders) {
            if (order.getState() == OrderState.FILLED) {
                if (OrderDirection.OPEN == order.getDirection()) {
                    openingOrders.add(order);

                    BigDecimal orderPriceClientInitial = order.getPriceClientInitial();
                    if (orderPriceClientInitial != null) {
                        if (priceClientInitial == null) {
                            priceClientInitial = orderPriceClientInitial;
                        } else {
                            // This is a running pairwise mean, so later fills weigh more. Initial
                            // prices 1.0, 1.2 and 1.4 give (1.0 + 1.2) / 2 = 1.1, then (1.1 + 1.4)
                            // / 2 = 1.25, not 1.2. Halving a BigDecimal always terminates, so
                            // divide without a MathContext does not throw here.
                            priceClientInitial = priceClientInitial
                                    .add(orderPriceClientInitial)
                                    .divide(BigDecimal.valueOf(2));
                        }
                    }
                }

                if (order.getSide() == OrderSide.BUY) {
                    buyAmount = buyAmount.add(order.getAmount().abs());
                } else if (order.getSide() == OrderSide.SELL) {
                    sellAmount = sellAmount.add(order.getAmount().abs());
                }
            }
        }

        BigDecimal positionAmount;
        PositionSide side;
        // A strictly larger buy total means LONG; otherwise SHORT. The equal case also lands here
        // but is discarded just below because its amount is zero. Example: open buy 100, close
        // sell 40 gives LONG 60.
        if (buyAmount.compareTo(sellAmount) > 0) {
            positionAmount = buyAmount.subtract(sellAmount);
            side = PositionSide.LONG;
        } else {
            positionAmount = sellAmount.subtract(buyAmount);
            side = PositionSide.SHORT;
        }

        if (positionAmount.compareTo(BigDecimal.ZERO) == 0) {
            //position is closed or not yet opened, right now return null for this state
            return null;
        }

        result.setAmount(positionAmount.abs());
        result.setPositionId(orderGroupMessage.getOrderGroupId());
        result.setInstrument(orderGroupMessage.getInstrument());
        result.setPositionSide(side);

        // The open price uses only the opening fills, so in the buy 100 at 1.2, sell 40 at 1.3
        // case it stays 1.2. Unlike getPriceOpen, this value is not stripped of trailing zeros.
        BigDecimal regetWeightedAvgExecutionPrice = regetWeightedAvgExecutionPrice(openingOrders);
        result.setPriceOpen(regetWeightedAvgExecutionPrice);
        result.setPriceClientInitial(priceClientInitial);
        result.setOrderGroup(orderGroupMessage);
        result.setTag(getPositionTag(orderGroupMessage));

        return result;
    }

    /**
     * Unlike calculatePositionModified, this gives a side even for a flat group. It returns null
     * only for a null group, or for a flat group where no order has an OPEN or CLOSE direction.
     */
    public static PositionSide calculatePositionSide(OrderGroupMessage orderGroupMessage) {
        if (orderGroupMessage == null) {
            return null;
        }
        List<OrderMessageExt> orders = orderGroupMessage.getOrders();
        BigDecimal buyAmount = BigDecimal.ZERO;
        BigDecimal sellAmount = BigDecimal.ZERO;

        for (OrderMessageExt order : orders) {
            if (order.getState() == OrderState.FILLED) {
                if (order.getSide() == OrderSide.BUY) {
                    buyAmount = buyAmount.add(order.getAmount().abs());
                } else if (order.getSide() == OrderSide.SELL) {
                    sellAmount = sellAmount.add(order.getAmount().abs());
                }
            }
        }
        PositionSide side = null;
        int compareTo = buyAmount.compareTo(sellAmount);
        if (compareTo > 0) {
            side = PositionSide.LONG;
        } else if (compareTo < 0) {
            side = PositionSide.SHORT;
        } else {
            // position is closed completely, try to detect direction of the position
            for (OrderMessage order : orders) {
                if (order.getDirection().equals(OrderDirection.OPEN)) {
                    if (order.getSide() == OrderSide.BUY) {
                        side = PositionSide.LONG;
                    } else {
                        side = PositionSide.SHORT;
                    }

                    break;

                } else if (order.getDirection().equals(OrderDirection.CLOSE)) {
                    if (order.getSide() == OrderSide.BUY) {
                        side = PositionSide.SHORT;
                    } else {
                        side = PositionSide.LONG;
                    }

                    break;
                }
            }
        }

        return side;
    }

    /**
     * The group's own tag wins. Orders with tags null, "A" and "A" still yield null, because a
     * second non-null tag clears the result even when it is equal to the first.
     */
    private static String getPositionTag(OrderGroupMessage orderGroupMessage) {
        String tag = orderGroupMessage.getTag();

        if (tag == null) {
            // take the tag of the orders; if more than one order carries a tag,
            // the position gets no tag
            for (OrderMessageExt order : orderGroupMessage.getOrders()) {
                if (tag == null) {
                    tag = order.getTag();
                } else if (order.getTag() != null) {
                    tag = null;
                    break;
                }
            }
        }

        return tag;
    }

    /**
     * Builds a CREATED CLOSE order for the full net amount on the opposite side: a LONG 60
     * position yields SELL 60, priced at currentPrice. It returns null when the group nets to
     * zero. No order id is set here.
     */
    public static OrderMessageExt createPositionClosingOrder(OrderGroupMessage orderGroupMessage, BigDecimal currentPrice) {
        Position pos = calculatePositionModified(orderGroupMessage);
        if (pos != null) {
            OrderSide closeSide = pos.getPositionSide() == PositionSide.LONG ? OrderSide.SELL : OrderSide.BUY;
            OrderMessageExt result = new OrderMessageExt();
            result.setAmount(pos.getAmount());
            result.setInstrument(orderGroupMessage.getInstrument());
            result.setDirection(OrderDirection.CLOSE);
            result.setOrderGroupId(orderGroupMessage.getOrderGroupId());
            result.setState(OrderState.CREATED);
            result.setSide(closeSide);
            result.setPriceClient(currentPrice);
            return result;
        }
        return null;
    }

    /**
     * Matches on orderId with equals, so every order already in the list must have a non-null id.
     * The first match is overwritten in place. With no match, or an empty list, nothing changes
     * and the order is not added.
     */
    public static void replaceOrder(OrderGroupMessage orderGroup, OrderMessageExt order) {
        if (order == null) {
            throw new NullPointerException("Order is null");
        }

        List<OrderMessageExt> orders = orderGroup.getOrders();
        if (!ObjectUtils.isNullOrEmpty(orders)) {
            for (int i = 0; i < orders.size(); i++) {
                OrderMessageExt current = orders.get(i);
                if (current.getOrderId().equals(order.getOrderId())) {
                    // The change reaches the group only if getOrders hands back the group's own
                    // list rather than a copy.
                    orders.set(i, order);
                    return;
                }
            }
        }
    }

    public static void replaceOrAddOrder(OrderGroupMessage orderGroup, OrderMessageExt order) {
        if (order == null) {
            throw new NullPointerException("Order is null");
        }

        // A null order list means nothing is replaced or added, and the order is dropped. An empty
        // list gets the order appended.
        List<OrderMessageExt> ordersArray = orderGroup.getOrders();
        if (ordersArray != null) {
            boolean found = false;

            for (int i = 0; i < ordersArray.size(); ++i) {
                OrderMessageExt current = ordersArray.get(i);
                // Ids are compared through ObjectUtils.isEqual rather than equals, so the current
                // order's id is not dereferenced directly.
                if (ObjectUtils.isEqual(current.getOrderId(), order.getOrderId())) {
                    ordersArray.set(i, order);
                    found = true;
                    break;
                }
            }

            if (!found) {
                ordersArray.add(order);
            }
        }
    }

    /**
     * Finds the first OPEN order that has a stop price and is still PENDING, meaning an
     * untriggered conditional entry. The group and its orders must be non-null.
     */
    public static OrderMessage getOpenIfOrder(OrderGroupMessage orderGroup) {
        for (OrderMessage order : orderGroup.getOrders()) {
            if (order.getDirection() == OrderDirection.OPEN && order.getPriceStop() != null) {
                if (OrderState.PENDING.equals(order.getState())) {
                    return order;
                }
            }
        }
        return null;
    }

    /**
     * Fields are set as each check passes, so a later exception can leave the order partly
     * changed. A bad stopDirection throws after priceStop is already set, and a missing
     * trailingLimit throws after the direction is set. Any side other than BUY, including null,
     * must use a GREATER direction.
     */
    public static void makeMIT(OrderMessage orderMessage, BigDecimal priceStop, BigDecimal trailingLimit, StopDirection stopDirection) {
        if (priceStop == null) {
            throw new IllegalStateException("price stop cannot be null for Limit orders.");
        }
        orderMessage.setPriceStop(priceStop);
        if (OrderSide.BUY == orderMessage.getSide()) {
            if (!(stopDirection == StopDirection.LESS_ASK || stopDirection == StopDirection.LESS_BID)) {
                throw new IllegalStateException("stopDirection for buy must be ASK LESS or BID LESS.");
            } else {
                orderMessage.setStopDirection(stopDirection);
            }
        } else {
            if (!(stopDirection == StopDirection.GREATER_ASK || stopDirection == StopDirection.GREATER_BID)) {
                throw new IllegalStateException("stopDirection for buy must be ASK GREATER or BID GREATER.");
            } else {
                orderMessage.setStopDirection(stopDirection);
            }
        }
        // A null or zero trailing limit is refused here; makeLimit instead forces zero, and
        // getEntryPrefix relies on that zero when choosing its label.
        if (trailingLimit == null || trailingLimit.compareTo(BigDecimal.ZERO) == 0) {
            throw new IllegalStateException("trailingLimit must be defined and can't be 0");
        } else {
            orderMessage.setPriceTrailingLimit(trailingLimit);
        }
    }

    /**
     * Applies the same priceStop and side-to-direction checks as makeMIT, with the same partial
     * update on failure. It always writes a zero trailing limit, so asString shows the limit price
     * equal to the stop price.
     */
    public static void makeLimit(OrderMessageExt orderMessage, BigDecimal priceStop, StopDirection stopDirection) {
        if (priceStop == null) {
            throw new IllegalStateException("price stop cannot be null for Limit orders.");
        }
        orderMessage.setPriceStop(priceStop);
        if (OrderSide.BUY == orderMessage.getSide()) {
            if (!(stopDirection == StopDirection.LESS_ASK || stopDirection == StopDirection.LESS_BID)) {
                throw new IllegalStateException("stopDirection for buy must be ASK LESS or BID LESS.");
            } else {
                orderMessage.setStopDirection(stopDirection);
            }
        } else {
            if (!(stopDirection == StopDirection.GREATER_ASK || stopDirection == StopDirection.GREATER_BID)) {
                throw new IllegalStateException("stopDirection for buy must be ASK GREATER or BID GREATER.");
            } else {
                orderMessage.setStopDirection(stopDirection);
            }
        }
        orderMessage.setPriceTrailingLimit(BigDecimal.ZERO);
    }

    public static String asString(OrderMessage orderMessage, BigDecimal lotAmount) {
        String lotAmountString = null;
        // BigDecimal.equals also compares scale, so a lotAmount that is numerically equal to a
        // constant but carries a different scale gets only the plain-space suffix.
        if (MathConstants.ONE_MILLION.equals(lotAmount)) {
            lotAmountString = " mil. ";
        }
        if (MathConstants.ONE_THUSAND.equals(lotAmount)) {
            lotAmountString = " thousand ";
        }

        if (lotAmountString == null) {
            lotAmountString = " ";
        }

        StringBuffer result = new StringBuffer();
        try {
            BigDecimal amountInMillions = BigDecimal.ZERO;
            if (orderMessage.getAmount() != null) {
                BigDecimal divisor;
                // A lot below one is treated as one, so the amount is shown unscaled. With
                // lotAmount 1000, an amount of 2500 shows as 2.5, rounded HALF_UP to three
                // decimals and then stripped. A null lotAmount with a non-null amount throws
                // inside the try, and the empty builder is returned.
                if (lotAmount.compareTo(BigDecimal.ONE) < 0) {
                    divisor = BigDecimal.ONE;
                } else {
                    divisor = lotAmount;
                }

                amountInMillions = orderMessage.getAmount()
                        .divide(divisor, 3, RoundingMode.HALF_UP)
                        .stripTrailingZeros();
            }
            DecimalFormat amountFormat = JLocalizableNumberFormatManager.getNumberFormat().getDecimalFormatInstance();
            String formattedAmount = amountFormat.format(amountInMillions);

            BigDecimal priceStop = orderMessage.getPriceStop();
            BigDecimal priceTrailingLimit = orderMessage.getPriceTrailingLimit();

            StopDirection stopDirection = orderMessage.getStopDirection();

            BigDecimal price = orderMessage.getPriceClient();
            if (price == null) {
                price = BigDecimal.ZERO;
            }

            String formattedPrice = FormattedPriceUtil.getFormattedPrice(price);

            // An order that is its own parent (ids compared ignoring case) is shown as "#id"; any
            // other order with an id is labelled by its parent id instead. An order without an id
            // gets no header.
            if (orderMessage.getOrderId() != null && orderMessage.getOrderId().equalsIgnoreCase(orderMessage.getParentOrderId())) {
                result.append("#")
                        .append(orderMessage.getOrderId())
                        .append(" ");
            } else if (orderMessage.getOrderId() != null) {
                result.append("Parent Order #")
                        .append(orderMessage.getParentOrderId())
                        .append(" ");
            }

            if (priceStop != null) {
                result.append(getEntryPrefix(orderMessage));
            }
            // A place-offer order is shown as a BID or OFFER at the client price, plus a
            // time-to-live text when an execution timeout is set. Every other order is shown by
            // side, amount and instrument, followed by its price kind.
            if (orderMessage.isPlaceOffer()) {
                result.append("PLACE ")
                        .append(OrderSide.BUY.equals(orderMessage.getSide()) ? "BID" : "OFFER")
                        .append(" ")
                        .append(formattedAmount)
                        .append(lotAmountString)
                        .append(orderMessage.getInstrument())
                        .append(" @ ")
                        .append(formattedPrice);

                if (orderMessage.getExecTimeoutMillis() != null) {
                    result.append(orderMessage.getTTLAsString());
                }
            } else {
                result.append(orderMessage.getSide())
                        .append(" ");
                result.append(formattedAmount)
                        .append(lotAmountString);
                result.append(orderMessage.getInstrument());
                // The shown limit is the stop price shifted by the trailing limit: plus for BUY
                // and minus for SELL. For example, BUY with stop 1.2500 and trailing 0.0010 shows
                // "@ LIMIT 1.251". A stop-loss order with both prices set gets only a space, and
                // any other combination is shown as market.
                if (priceStop != null && priceTrailingLimit != null) {
                    if (!orderMessage.isStopLoss()) {
                        result.append(" @ LIMIT ");
                        BigDecimal trailingLimitValue = priceTrailingLimit;
                        if (orderMessage.getSide() == OrderSide.BUY) {
                            result.append(FormattedPriceUtil.getFormattedPrice(priceStop.add(trailingLimitValue).stripTrailingZeros()));
                        } else {
                            if (orderMessage.getSide() == OrderSide.SELL) {
                                result.append(FormattedPriceUtil.getFormattedPrice(priceStop.subtract(trailingLimitValue).stripTrailingZeros()));
                            }
                        }
                    } else {
                        result.append(" ");
                    }
                } else {
                    result.append(" @ MKT");
                    if (priceStop == null && priceTrailingLimit != null) {
                        result.append(" MAX SLIPPAGE ")
                                .append(FormattedPriceUtil.getFormattedPrice(priceTrailingLimit.stripTrailingZeros()));
                    }
                }
            }

            // The trigger condition is appended only when both a stop price and a direction exist.
            // For example, LESS_BID with stop 1.25 ends the line with " IF BID <= 1.25".
            if (priceStop != null && stopDirection != null) {
                switch (stopDirection) {
                case GREATER_ASK:
                    result.append(" IF ASK  => ");
                    break;
                case LESS_ASK:
                    result.append(" IF ASK <= ");
                    break;
                case GREATER_BID:
                    result.append(" IF BID => ");
                    break;
                case LESS_BID:
                    result.append(" IF BID <= ");
                    break;
                default:
                    break;
                }
                result.append(FormattedPriceUtil.getFormattedPrice(priceStop.stripTrailingZeros()));
            }

        } catch (Exception e) {
            // formatting is best effort, whatever was built so far is returned
        }
        return result.toString();
    }

    /**
     * The branches are tried in a fixed order, so MIT wins over everything else. An opening order
     * is labelled LIMIT if flagged, STOP LIMIT if it has a positive trailing limit, and otherwise
     * STOP. Stop loss and take profit are checked only for non-opening orders, and anything
     * unmatched gets an empty prefix.
     */
    public static String getEntryPrefix(OrderMessage orderMessage) {
        String entryPrefix = "";
        if (orderMessage.isMIT()) {
            entryPrefix = "MIT ";
        } else if (isOpening(orderMessage)) {
            BigDecimal priceTrailingLimit = orderMessage.getPriceTrailingLimit();
            if (orderMessage.isLimit()) {
                entryPrefix = "LIMIT ";
            } else if (priceTrailingLimit != null && priceTrailingLimit.compareTo(BigDecimal.ZERO) > 0) {
                entryPrefix = "STOP LIMIT ";
            } else {
                entryPrefix = "STOP ";
            }
        } else if (orderMessage.isStopLoss()) {
            entryPrefix = "STOP LOSS ";
        } else if (orderMessage.isTakeProfit()) {
            entryPrefix = "TAKE PROFIT ";
        }

        return entryPrefix;
    }

    /**
     * A null orderState accepts any state. Otherwise the first order whose id equals orderId and
     * whose state matches is returned. Order ids in the group must be non-null.
     */
    public static OrderMessageExt getOrderById(OrderGroupMessage orderGroupMessage, String orderId, OrderState orderState) {
        for (OrderMessageExt order : orderGroupMessage.getOrders()) {
            if (order.getOrderId().equals(orderId)) {
                if (orderState == null || orderState == order.getState()) {
                    return order;
                }
            }
        }
        return null;
    }

    /**
     * BUY maps to a LESS direction and any other side, including null, to a GREATER direction,
     * with bid choosing BID over ASK. This matches the pairs that makeLimit and makeMIT validate.
     */
    public static StopDirection getEntryStopDirection(OrderSide side, boolean bid) {
        if (ObjectUtils.isEqual(side, OrderSide.BUY)) {
            if (bid) {
                return StopDirection.LESS_BID;
            } else {
                return StopDirection.LESS_ASK;
            }
        } else {
            if (bid) {
                return StopDirection.GREATER_BID;
            } else {
                return StopDirection.GREATER_ASK;
            }
        }
    }

    /**
     * Copies only the listed header fields from a single order into a new group; the group's order
     * list is not touched here.
     */
    public static OrderGroupMessage get(OrderMessageExt order) {
        OrderGroupMessage group = new OrderGroupMessage();

        group.setAccCcy(order.getAccCcy());
        group.setAccountLoginId(order.getAccountLoginId());
        group.setAmount(order.getAmount());
        group.setBestAsk(order.getBestAsk());
        group.setBestBid(order.getBestBid());
        group.setCheckTime(order.getCheckTime());
        group.setExternalIp(order.getExternalIp());
        group.setExternalSysId(order.getExternalSysId());
        group.setInstrument(order.getInstrument());
        group.setInternalIp(order.getInternalIp());
        group.setManagerId(order.getManagerId());
        group.setManagerType(order.getManagerType());
        group.setOrderGroupId(order.getOrderGroupId());
        group.setPlatform(order.getPlatform());
        group.setPriceOpen(order.getPriceOpen());
        group.setPricePosOpen(order.getPricePosOpen());
        group.setRequestId(order.getRequestId());
        group.setSignalId(order.getSignalId());
        group.setSourceNode(order.getSourceNode());
        group.setSourceServiceType(order.getSourceServiceType());
        group.setSynchRequestId(order.getSynchRequestId());
        group.setTag(order.getTag());
        group.setTimestamp(order.getTimestamp());
        group.setTs(order.getTs());
        group.setUserId(order.getUserId());

        return group;
    }

    /**
     * Builds a Position straight from the group's stored fields without netting any orders. It
     * also returns one for a flat group, where calculatePositionModified would return null. The
     * initial client price falls back from pricePl to pricePosOpen.
     */
    public static Position get(OrderGroupMessage group) {
        Position position = new Position();

        position.setAmount(group.getAmount());
        position.setInstrument(group.getInstrument());
        position.setOrderGroup(group);
        position.setPositionId(group.getOrderGroupId());
        position.setPositionSide(group.getSide());

        BigDecimal priceOpen = group.getPricePosOpen();
        BigDecimal priceClientInitial = group.getPricePl();
        if (priceClientInitial == null) {
            priceClientInitial = priceOpen;
        }
        position.setPriceOpen(priceOpen);
        position.setPriceClientInitial(priceClientInitial);

        position.setTag(getPositionTag(group));

        return position;
    }


    /**
     * Boolean.valueOf is true only for the text "true" in any letter case, so a missing key, a
     * null value or any other text reads as false. The properties map itself must be non-null.
     */
    public static boolean isDisabled(OrderMessageExt order) {
        String disabled = order.getProperties().get(ProtocolUtils.DISABLED);
        return Boolean.valueOf(disabled);
    }

    public static boolean isSelected(OrderMessageExt order) {
        String selected = order.getProperties().get(ProtocolUtils.SELECTED);
        return Boolean.valueOf(selected);
    }

    public static void setSelected(OrderMessageExt order, boolean selected) {
        // Stores "true" or "false", which isSelected reads back.
        order.getProperties().put(SELECTED, String.valueOf(selected));
    }

    /**
     * Returns the raw OCO group string, or null when the key is absent.
     */
    public static String getOcoGroup(OrderMessageExt order) {
        return order.getProperties().get(OCO);
    }

    public static boolean isBidOfferCancellReplace(OrderMessageExt order) {
        String selected = order.getProperties().get(IS_BO_CANCELL_REPLACE);
        return Boolean.valueOf(selected);
    }

    public static void setBidOfferCancellReplace(OrderMessageExt order, boolean bo) {
        order.getProperties().put(IS_BO_CANCELL_REPLACE, String.valueOf(bo));
    }

    public static String getInstrument(OrderGroupMessage group) {
        String instrument = group.getInstrument();
        // Falls back to the first order's instrument only when the group has none and ObjectUtils
        // reports orders present.
        if (instrument == null && !ObjectUtils.isNullOrEmpty(group.getOrders())) {
            //return instrument of 1 order.
            return group.getOrders().get(0).getInstrument();
        }
        return instrument;
    }

    public static BigDecimal getAmountInMillions(OrderGroupMessage group) {
        return getAmountInMillions(group.getAmount(), group.getInstrument());
    }

    public static BigDecimal getAmountInMillions(OrderMessage order) {
        return getAmountInMillions(order.getAmount(), order.getInstrument());
    }

    public static BigDecimal getOrigAmountInMillions(OrderMessage order) {
        return getAmountInMillions(order.getOrigAmount(), order.getInstrument());
    }

    /**
     * Normalizes the group amount and then every order in place, so the order list must be
     * non-null; the same group is returned for chaining.
     */
    public static OrderGroupMessage updateAmounts(OrderGroupMessage group) {
        BigDecimal amount = group.getAmount();
        amount = updateAmount(amount);
        group.setAmount(amount);

        for (OrderMessageExt order : group.getOrders()) {
            updateAmounts(order);
        }


        return group;
    }

    /**
     * Each amount field is rewritten through updateAmount, and null fields stay null. The extra
     * nseOwnAmount field is handled only when the runtime type is OrderMessageExt.
     */
    public static OrderMessage updateAmounts(OrderMessage order) {
        BigDecimal amount = order.getAmount();
        amount = updateAmount(amount);
        order.setAmount(amount);

        BigDecimal origAmount = order.getOrigAmount();
        origAmount = updateAmount(origAmount);
        order.setOrigAmount(origAmount);

        BigDecimal execAmount = order.getExecAmount();
        execAmount = updateAmount(execAmount);
        order.setExecAmount(execAmount);

        if (order instanceof OrderMessageExt) {
            OrderMessageExt orderExt = OrderMessageExt.class.cast(order);
            BigDecimal nseOwnAmount = orderExt.getNseOwnAmount();
            nseOwnAmount = updateAmount(nseOwnAmount);
            orderExt.setNseOwnAmount(nseOwnAmount);
        }

        return order;
    }

    public static OrderMessageExt getInstance(OrderMessage orderMessage) {
        OrderMessageExt orderMessageExt = new OrderMessageExt();

        try {
            // BeanUtils copies readable properties of the source onto matching writable properties
            // of the target, converting where needed; values are not deep-copied. On failure the
            // error is logged and a partly filled or empty instance is still returned.
            BeanUtils.copyProperties(orderMessageExt, orderMessage);
        } catch (Exception e) {
            LOGGER.warn("Unable to copy properties of OrderMessage: {}", orderMessage);
        }

        return orderMessageExt;
    }

    private static BigDecimal updateAmount(BigDecimal amount) {
        // Rewrites a negative-scale value in plain form with the same numeric value: 1E+6 (scale
        // -6) becomes 1000000 (scale 0). Values with scale zero or more, and null, pass through
        // unchanged.
        if (amount != null && amount.scale() < 0) {
            amount = new BigDecimal(amount.toPlainString());
        }
        return amount;
    }

    public static BigDecimal getAmountInMillions(BigDecimal amountInUnits, String instrumentAsString) {
        Instrument instrument = Instrument.fromString(instrumentAsString);
        return getAmountInMillions(amountInUnits, instrument);
    }

    public static BigDecimal getAmountInMillions(BigDecimal amountInUnits, Instrument instrument) {
        // The result keeps six more fractional digits than the instrument's minimum trade size
        // needs. A minimum of 0.001 strips to scale 3, giving 9 digits. A whole minimum such as
        // 1000 strips to a negative scale, which is clamped to 0, giving 6. Rounding is HALF_DOWN,
        // and trailing zeros are stripped afterwards.
        BigDecimal minTradeAmount = BigDecimal.valueOf(instrument.getMinTradeAmount()).stripTrailingZeros();
        int scale = Math.max(minTradeAmount.scale(), 0) + 6;
        if (amountInUnits != null) {
            BigDecimal dividedAmountInUnits = amountInUnits.divide(MathConstants.ONE_MILLION, scale, RoundingMode.HALF_DOWN).stripTrailingZeros();
            return dividedAmountInUnits;
        }
        return null;
    }

    /**
     * Splits on semicolons into a fixed-size list backed by the split array. Null or empty input,
     * per ObjectUtils, yields the shared immutable empty list.
     */
    private static Collection<String> getIds(String idsString) {
        Collection<String> ids = Collections.emptyList();
        if (!ObjectUtils.isNullOrEmpty(idsString)) {
            ids = Arrays.asList(idsString.split(";"));
        }
        return ids;
    }

    /**
     * Volume-weighted average execution price of the filled orders on the larger side. Buying 100
     * at 1.2 and 300 at 1.4 gives (120 + 420) / 400 = 1.35, to 16 significant digits at most.
     */
    private static BigDecimal regetWeightedAvgExecutionPrice(Collection<OrderMessageExt> orders) {
        BigDecimal buyAmount = BigDecimal.ZERO;
        BigDecimal sellAmount = BigDecimal.ZERO;
        BigDecimal buySecAmount = BigDecimal.ZERO;
        BigDecimal sellSecAmount = BigDecimal.ZERO;

        BigDecimal positionPrice = null;
        // Callers such as calculatePositionModified pass only the opening fills. Ties, such as
        // equal buy and sell totals, resolve to the sell side as in getPriceOpen, and a collection
        // without fills gives null.
        for (OrderMessage order : orders) {
            if (order.getState() == OrderState.FILLED) {
                BigDecimal executionPrice = order.getPriceClient();
                BigDecimal secAmount = order.getAmount().multiply(executionPrice);
                if (order.getSide() == OrderSide.BUY) {
                    buyAmount = buyAmount.add(order.getAmount().abs());
                    buySecAmount = buySecAmount.add(secAmount);
                } else if (order.getSide() == OrderSide.SELL) {
                    sellAmount = sellAmount.add(order.getAmount().abs());
                    sellSecAmount = sellSecAmount.add(secAmount);
                }
            }
        }

        if (buyAmount.compareTo(sellAmount) > 0) {
            if (buyAmount.compareTo(BigDecimal.ZERO) > 0) {
                positionPrice = buySecAmount.divide(buyAmount, MathContext.DECIMAL64);
            }
        } else if (sellAmount.compareTo(BigDecimal.ZERO) > 0) {
            positionPrice = sellSecAmount.divide(sellAmount, MathContext.DECIMAL64);
        }

        return positionPrice;
    }

    @SuppressWarnings("unused")
    private static BigDecimal getPriceClientInitial(OrderGroupMessage group) {
        // A stored pricePl wins. Otherwise it uses the same pairwise running mean over FILLED OPEN
        // orders as calculatePositionModified, so 1.0, 1.2 and 1.4 give 1.25. The group's order
        // list must be non-null on this path.
        BigDecimal priceClientInitial = group.getPricePl();
        if (priceClientInitial == null) {
            List<OrderMessageExt> orders = group.getOrders();
            for (OrderMessageExt order : orders) {
                if (order.getState() == OrderState.FILLED && OrderDirection.OPEN == order.getDirection()) {
                    BigDecimal orderPriceClientInitial = order.getPriceClientInitial();
                    if (orderPriceClientInitial != null) {
                        if (priceClientInitial == null) {
                            priceClientInitial = orderPriceClientInitial;
                        } else {
                            priceClientInitial = priceClientInitial
                                    .add(orderPriceClientInitial)
                                    .divide(BigDecimal.valueOf(2));
                        }
                    }
                }
            }
        }
        return priceClientInitial;
    }
}
