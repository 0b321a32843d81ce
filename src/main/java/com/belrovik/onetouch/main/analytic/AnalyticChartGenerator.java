/*
 * Builds three standalone HTML chart pages as strings. Each page inserts the caller's text
 * verbatim as the value of result in an object literal inside a script and draws its chart once
 * the document is ready. getAge draws range bars with D3, getGender draws stacked columns with
 * amCharts, and getHeadCount draws a donut with amCharts. All three load jQuery and the chart
 * library from relative scripts/ paths, which resolve against the base URL the page is loaded
 * with. The methods share no state and each call returns a new string, so they can be called in
 * any order.
 */
package com.belrovik.onetouch.main.analytic;

/**
 * Holds only static string builders, so no instance is needed.
 */
public class AnalyticChartGenerator {

    /**
     * data must be JavaScript object text whose data property is a JSON string, because the page
     * calls JSON.parse on it. Each parsed element needs letter, lower, middle and higher, with the
     * last three numeric. For example, data could be an object whose data property is the string
     * [{"letter":"A","lower":20,"middle":30,"higher":40}]. Letters become the x categories and are
     * drawn in array order.
     */
    public static String getAge(String data){
        // The chart area is the window size less margins of 20, 40, 50 and 40 px. x bands the
        // letters with 0.8 padding, and each bar takes half a band; y spans min(lower)-5 to
        // max(higher)+5. With one element of 20/30/40 and a 400 px tall window, height is 330 and
        // the domain is 15 to 45, so y(40)=55, y(20)=275 and the bar is 220 px tall. Circles at
        // higher, lower and middle use the first bar's width as their radius. Labels sit at
        // y(higher+2), y(lower-4) and y(middle)+3; the middle label moves 8 px further left when
        // its text contains a decimal point.
        return "<!DOCTYPE html>\n" +
                "<html>\n" +
                "\n" +
                "<head>\n" +
                "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=4.0, user-scalable=yes\">\n" +
                "    <meta charset=\"utf-8\">\n" +
                "    <title>Candlestick Chart</title>\n" +
                "    <script src=\"scripts/jquery-1.12.0.min.js\"></script>\n" +
                "    <script src=\"scripts/d3.js\"></script>\n" +
                "    <script>\n" +
                "    var screenWidth = $(window).width();\n" +
                "    var screenHeight = $(window).height();\n" +
                "\n" +
                "    var jsonData = {\n" +
                "                \"success\": \"1\",\n" +
                "                \"result\": \n"+data+
                "            };\n" +
                "\n" +
                "    $(document).ready(function() {\n" +
                "        data = JSON.parse(jsonData.result.data);\n" +
                "        var margin = {\n" +
                "                top: 20,\n" +
                "                right: 40,\n" +
                "                bottom: 50,\n" +
                "                left: 40\n" +
                "            },\n" +
                "            width = screenWidth - margin.left - margin.right,\n" +
                "            height = screenHeight - margin.top - margin.bottom;\n" +
                "\n" +
                "        var x = d3.scale.ordinal()\n" +
                "            .rangeRoundBands([0, width], .8);\n" +
                "\n" +
                "        var y = d3.scale.linear()\n" +
                "            .range([height, 0]);\n" +
                "\n" +
                "        var xAxis = d3.svg.axis()\n" +
                "            .scale(x)\n" +
                "            .orient(\"bottom\");\n" +
                "\n" +
                "        var yAxis = d3.svg.axis()\n" +
                "            .scale(y)\n" +
                "            .ticks(5)\n" +
                "            .orient(\"left\");\n" +
                "\n" +
                "        // function for the y grid lines\n" +
                "        function make_y_axis() {\n" +
                "          return d3.svg.axis()\n" +
                "              .scale(y)\n" +
                "              .orient(\"left\")\n" +
                "              .ticks(5)\n" +
                "        }\n" +
                "\n" +
                "        var svg = d3.select(\"body\").append(\"svg\")\n" +
                "            .attr(\"width\", screenWidth)\n" +
                "            .attr(\"height\", screenHeight)\n" +
                "            .append(\"g\")\n" +
                "            .attr(\"transform\", \"translate(\" + margin.left + \",\" + margin.top + \")\");\n" +
                "\n" +
                "        x.domain(data.map(function(d) {\n" +
                "            return d.letter;\n" +
                "        }));\n" +
                "\n" +
                "        y.domain([d3.min(data, function(d) {\n" +
                "            return d.lower-5;\n" +
                "        }), d3.max(data, function(d) {\n" +
                "            return d.higher+5;\n" +
                "        })]);\n" +
                "\n" +
                "        svg.append(\"g\")\n" +
                "            .attr(\"class\", \"x axis\")\n" +
                "            .attr(\"transform\", \"translate(0,\" + height + \")\")\n" +
                "            .call(xAxis);\n" +
                "\n" +
                "        svg.append(\"g\")\n" +
                "            .attr(\"class\", \"y axis\")\n" +
                "            .call(yAxis);\n" +
                "\n" +
                "        // Draw the y Grid lines\n" +
                "        svg.append(\"g\")            \n" +
                "            .attr(\"class\", \"grid\")\n" +
                "            .call(make_y_axis()\n" +
                "                .tickSize(-width, 0, 0)\n" +
                "                .tickFormat(\"\")\n" +
                "            );\n" +
                "\n" +
                "        svg.selectAll(\".bar\")\n" +
                "            .data(data)\n" +
                "            .enter().append(\"rect\")\n" +
                "                .attr(\"class\", \"bar\")\n" +
                "                .attr(\"x\", function(d) {\n" +
                "                    return x(d.letter);\n" +
                "                })\n" +
                "                .attr(\"width\", x.rangeBand()*.5)\n" +
                "                .attr(\"y\", function(d) {\n" +
                "                    return y(d.higher);\n" +
                "                })\n" +
                "                .attr('style',function(d){\n" +
                "                    return 'fill: #999999;';\n" +
                "                    // return 'fill: url(#'+d.letter+'Gradient);';\n" +
                "                })\n" +
                "                .attr(\"height\", function(d) {\n" +
                "                    return y(d.lower) - y(d.higher);\n" +
                "                });\n" +
                "\n" +
                "        svg.selectAll('.topCircle')\n" +
                "            .data(data)\n" +
                "            .enter().append('circle')\n" +
                "            .attr('class','topCircle')\n" +
                "            .attr(\"cx\", function(d) {\n" +
                "                return x(d.letter)+parseInt($('.bar').attr('width'))/2;\n" +
                "            })\n" +
                "            .attr(\"cy\", function(d) {\n" +
                "                return y(d.higher);\n" +
                "            })\n" +
                "            .attr('r',$('.bar').attr('width'))\n" +
                "            .attr('fill','#FBA639');\n" +
                "\n" +
                "        svg.selectAll('.bottomCircle')\n" +
                "            .data(data)\n" +
                "            .enter().append('circle')\n" +
                "            .attr('class','bottomCircle')\n" +
                "            .attr(\"cx\", function(d) {\n" +
                "                return x(d.letter)+parseInt($('.bar').attr('width'))/2;\n" +
                "            })\n" +
                "            .attr(\"cy\", function(d) {\n" +
                "                return y(d.lower);\n" +
                "            })\n" +
                "            .attr('r',$('.bar').attr('width'))\n" +
                "            .attr('fill','#15A536');\n" +
                "\n" +
                "        svg.selectAll('.middleCircle')\n" +
                "            .data(data)\n" +
                "            .enter().append('circle')\n" +
                "            .attr('class','middleCircle')\n" +
                "            .attr(\"cx\", function(d) {\n" +
                "                return x(d.letter)+parseInt($('.bar').attr('width'))/2;\n" +
                "            })\n" +
                "            .attr(\"cy\", function(d) {\n" +
                "                return y(d.middle);\n" +
                "            })\n" +
                "            .attr('r',$('.bar').attr('width'))\n" +
                "            .attr('fill','#E8262C');\n" +
                "\n" +
                "\n" +
                "        svg.selectAll('.topText')\n" +
                "            .data(data)\n" +
                "            .enter().append('text')\n" +
                "            .attr('class','topText')\n" +
                "            .attr('width',30)\n" +
                "            .attr('x',function(d){\n" +
                "                return x(d.letter)-parseInt($('.bar').attr('width'))-2;\n" +
                "            })\n" +
                "            .attr('y',function(d){\n" +
                "                return y(d.higher+2);\n" +
                "            })\n" +
                "            .text(function(d){\n" +
                "                return d.higher;\n" +
                "            });\n" +
                "\n" +
                "        svg.selectAll('.middleText')\n" +
                "            .data(data)\n" +
                "            .enter().append('text')\n" +
                "            .attr('class','middleText')\n" +
                "            .attr('width',30)\n" +
                "            .attr('x',function(d){\n" +
                "                if((d.middle+'').indexOf('.') > -1){\n" +
                "                    return x(d.letter)-parseInt($('.bar').attr('width'))-23;    \n" +
                "                }else{\n" +
                "                    return x(d.letter)-parseInt($('.bar').attr('width'))-15;    \n" +
                "                }\n" +
                "            })\n" +
                "            .attr('y',function(d){\n" +
                "                return y(d.middle)+3;\n" +
                "            })\n" +
                "            .text(function(d){\n" +
                "                return d.middle;\n" +
                "            });\n" +
                "\n" +
                "        svg.selectAll('.bottomText')\n" +
                "            .data(data)\n" +
                "            .enter().append('text')\n" +
                "            .attr('class','bottomText')\n" +
                "            .attr('width',30)\n" +
                "            .attr('x',function(d){\n" +
                "                return x(d.letter)-parseInt($('.bar').attr('width'))-2;\n" +
                "            })\n" +
                "            .attr('y',function(d){\n" +
                "                return y(d.lower-4);\n" +
                "            })\n" +
                "            .text(function(d){\n" +
                "                return d.lower;\n" +
                "            });\n" +
                "\n" +
                "        svg.selectAll('defs')\n" +
                "            .data(data)\n" +
                "            .enter().append(\"defs\")\n" +
                "            .html(function(d){\n" +
                "\n" +
                "                var total = d.higher-d.lower;\n" +
                "                var delta = 25;\n" +
                "                var gradientStop = '';\n" +
                "                gradientStop += '<stop offset=\"0%\" style=\"stop-color:#FBA639\" />'\n" +
                "\n" +
                "                gradientStop += '<stop offset=\"'+(parseInt(((d.higher-d.middle)/total)*100)-delta)+'%\" style=\"stop-color:#FBA639\" />'\n" +
                "                gradientStop += '<stop offset=\"'+parseInt(((d.higher-d.middle)/total)*100)+'%\" style=\"stop-color:#E8262C\" />'\n" +
                "                gradientStop += '<stop offset=\"'+(parseInt(((d.higher-d.middle)/total)*100)+delta)+'%\" style=\"stop-color:#15A536\" />'\n" +
                "                \n" +
                "                gradientStop += '<stop offset=\"100%\" style=\"stop-color:#15A536\" />'\n" +
                "\n" +
                "                return '<linearGradient id=\"'+d.letter+'Gradient\" x1=\"0%\" y1=\"0%\" x2=\"0%\" y2=\"100%\" >'+gradientStop+'</linearGradient>';\n" +
                "            });\n" +
                "\n" +
                "        function type(d) {\n" +
                "            d.higher = +d.higher;\n" +
                "            return d;\n" +
                "        }\n" +
                "    });\n" +
                "    </script>\n" +
                "\n" +
                "    <style>\n" +
                "    path.domain{\n" +
                "        display: none;\n" +
                "    }\n" +
                "    .axis {\n" +
                "        fill:#888;\n" +
                "    }\n" +
                "\n" +
                "    .grid .tick {\n" +
                "        stroke: lightgrey;\n" +
                "        stroke-opacity: 0.7;\n" +
                "        shape-rendering: crispEdges;\n" +
                "    }\n" +
                "    /*\n" +
                "    .y.axis .tick:nth-child(1){\n" +
                "        opacity: 0!important;\n" +
                "    }*/\n" +
                "\n" +
                "    .grid line {\n" +
                "        stroke-width: 1px;\n" +
                "    }\n" +
                "    .grid path {\n" +
                "        stroke-width: 0;\n" +
                "    }\n" +
                "    text{\n" +
                "        font-family: Arial, Helvetica;\n" +
                "        fill:#888;\n" +
                "        font-size: 10px;\n" +
                "    }\n" +
                "    </style>\n" +
                "</head>\n" +
                "\n" +
                "<body>\n" +
                "    <div id=\"chart\"></div>\n" +
                "</body>\n" +
                "</html>";
    }

    /**
     * data must supply category, total and color as arrays, and data and values as JSON strings
     * that each parse to two rows. Row 0 feeds the male fields and row 1 the female ones, and
     * color needs at least two entries. Category i reads column i+1 of each row, so column 0 is
     * never read. For category ["A"], data "[[0,60],[0,40]]", values "[[0,120],[0,80]]" and total
     * [200], A gets malePercent 60, femalePercent 40, maleValue 120, femaleValue 80 and totalValue
     * 200.
     */
    public static String getGender(String data){
        // Three graphs stack in the order they are added on a regular stacked axis capped at 110.
        // The first is femalePercent in color[1], then malePercent in color[0], each labelled with
        // its percent above its count. The third is a constant 10 column with a white fill and a
        // black label showing totalValue. When the percentages sum to 100, as 40 + 60 does, the
        // stack reaches exactly 110, so the total label fills the top band. showLastLabel false
        // hides the top axis label, tooltips are blank, and the chart div is sized to the window.
        return "<!DOCTYPE html>\n" +
                "<html>\n" +
                "\n" +
                "<head>\n" +
                "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=4.0, user-scalable=yes\">\n" +
                "    <meta charset=\"utf-8\">\n" +
                "    <title>Bar Chart</title>\n" +
                "    <script src=\"scripts/jquery-1.12.0.min.js\"></script>\n" +
                "    <script src=\"scripts/amcharts.js\" type=\"text/javascript\"></script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "    $(document).ready(function() {\n" +
                "        var chart;\n" +
                "        var data = {\n" +
                "            \"success\": \"1\",\n" +
                "            \"result\": "+data+"           };\n" +
                "\n" +
                "        var screenWidth = $(window).width();\n" +
                "        var screenHeight = $(window).height();\n" +
                "        var chartData = [];\n" +
                "        var dataArray = JSON.parse(data.result.data);\n" +
                "        var valueArray = JSON.parse(data.result.values);\n" +
                "        var totalArray = (data.result.total);\n" +
                "\n" +
                "        var categoryArray = data.result.category;\n" +
                "        for (var i = 0; i < categoryArray.length; i++) {\n" +
                "            var item = categoryArray[i];\n" +
                "            var newJSON = {};\n" +
                "\n" +
                "            newJSON.category = item;\n" +
                "            newJSON.malePercent = dataArray[0][i + 1];\n" +
                "            newJSON.femalePercent = dataArray[1][i + 1];\n" +
                "\n" +
                "            newJSON.maleValue = valueArray[0][i + 1];\n" +
                "            newJSON.femaleValue = valueArray[1][i + 1];\n" +
                "            newJSON.totalValue = totalArray[i];\n" +
                "            newJSON.dummy = 10;\n" +
                "\n" +
                "            chartData.push(newJSON);\n" +
                "        }\n" +
                "\n" +
                "        console.log(chartData);\n" +
                "\n" +
                "\n" +
                "        AmCharts.ready(function() {\n" +
                "            // SERIALL CHART\n" +
                "            chart = new AmCharts.AmSerialChart();\n" +
                "            chart.dataProvider = chartData;\n" +
                "            chart.categoryField = \"category\";\n" +
                "            // chart.plotAreaBorderAlpha = 0.2;\n" +
                "            chart.rotate = false;\n" +
                "            chart.marginTop = -20;\n" +
                "\n" +
                "            // AXES\n" +
                "            // Category\n" +
                "            var categoryAxis = chart.categoryAxis;\n" +
                "            categoryAxis.gridAlpha = 0.1;\n" +
                "            categoryAxis.axisAlpha = 0;\n" +
                "            categoryAxis.gridPosition = \"start\";\n" +
                "\n" +
                "            // value                      \n" +
                "            var valueAxis = new AmCharts.ValueAxis();\n" +
                "            valueAxis.stackType = \"regular\";\n" +
                "            valueAxis.gridAlpha = 0.1;\n" +
                "            valueAxis.gridCount = 0;\n" +
                "            valueAxis.axisAlpha = 0;\n" +
                "            valueAxis.maximum = 110;\n" +
                "            valueAxis.showLastLabel = false;\n" +
                "            chart.addValueAxis(valueAxis);\n" +
                "\n" +
                "            // GRAPHS\n" +
                "            // Female graph \n" +
                "            var graph = new AmCharts.AmGraph();\n" +
                "            // graph.title = \"Europe\";\n" +
                "            graph.labelText = \"[[value]]%\\n[[femaleValue]]\";\n" +
                "            graph.valueField = \"femalePercent\";\n" +
                "            graph.color = \"#fff\";\n" +
                "            graph.type = \"column\";\n" +
                "            graph.lineAlpha = 0;\n" +
                "            graph.fillAlphas = 1;\n" +
                "            graph.lineColor = data.result.color[1];\n" +
                "            graph.balloonText = '';\n" +
                "            chart.addGraph(graph);\n" +
                "\n" +
                "            // Male graph                    \n" +
                "            graph = new AmCharts.AmGraph();\n" +
                "            // graph.title = \"North America\";\n" +
                "            graph.labelText = \"[[value]]%\\n[[maleValue]]\";\n" +
                "            graph.valueField = \"malePercent\";\n" +
                "            graph.color = \"#fff\"\n" +
                "            graph.type = \"column\";\n" +
                "            graph.lineAlpha = 0;\n" +
                "            graph.fillAlphas = 1;\n" +
                "            graph.lineColor = data.result.color[0];\n" +
                "            graph.balloonText = '';\n" +
                "            chart.addGraph(graph);\n" +
                "\n" +
                "            // Male graph                    \n" +
                "            graph = new AmCharts.AmGraph();\n" +
                "            // graph.title = \"North America\";\n" +
                "            graph.labelText = \"[[totalValue]]\";\n" +
                "            graph.valueField = \"dummy\";\n" +
                "            graph.color = \"#000\"\n" +
                "            graph.type = \"column\";\n" +
                "            graph.lineAlpha = 0;\n" +
                "            graph.fillAlphas = 1;\n" +
                "            graph.lineColor = '#fff';\n" +
                "            graph.balloonText = '';\n" +
                "            chart.addGraph(graph);\n" +
                "\n" +
                "\n" +
                "\n" +
                "            // WRITE\n" +
                "            chart.write(\"chart\");\n" +
                "        });\n" +
                "\n" +
                "\n" +
                "        $('#chart').css({\n" +
                "            'width': screenWidth,\n" +
                "            'height': screenHeight\n" +
                "        });\n" +
                "    });\n" +
                "    </script>\n" +
                "</head>\n" +
                "\n" +
                "<body>\n" +
                "    <div id=\"chart\"></div>\n" +
                "</body>\n" +
                "\n" +
                "</html>";
    }

    /**
     * data must give data as a JSON string of rows [title, count, percent], color as an array of
     * slice colours, and total as a number, since formatCurrency calls toFixed on it. Each row
     * cell is turned into a string with +'' before use. For example, the row ["A",12,"30%"]
     * becomes a slice titled A with value 12 and description 30%.
     */
    public static String getHeadCount(String data){
        // Draws a donut with innerRadius 55% and radius 28%, with labels showing each value, and
        // centre labels reading Total and the formatted total at 50% and 55% of the height.
        // formatCurrency rounds to two places, puts a comma before each group of three integer
        // digits, and drops a literal .00: 1234567 gives 1,234,567, while 1234.5 gives 1,234.50.
        // Animation is off because startDuration is 0. A slice click passes its index to
        // JsBridge.onSelect, an object the page expects the hosting WebView to expose.
        return "<!DOCTYPE html>\n" +
                "<html>\n" +
                "\n" +
                "<head>\n" +
                "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=4.0, user-scalable=yes\">\n" +
                "    <meta charset=\"utf-8\">\n" +
                "    <title>Donut Chart</title>\n" +
                "    <script src=\"scripts/jquery-1.12.0.min.js\"></script>\n" +
                "    <script src=\"scripts/amcharts.js\" type=\"text/javascript\"></script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "    $(document).ready(function() {\n" +
                "        var chart;\n" +
                "        var data = {\n" +
                "            \"success\": \"1\",\n" +
                "            \"result\": "+data+"        };\n" +
                "\n" +
                "        var screenWidth = $(window).width();\n" +
                "        var screenHeight = $(window).height();\n" +
                "\n" +
                "        var chartData = [];\n" +
                "        var array = JSON.parse(data.result.data);\n" +
                "        for (var i = 0; i < array.length; i++) {\n" +
                "            var item = array[i];\n" +
                "            var newJSON = {};\n" +
                "\n" +
                "            newJSON.country = item[0]+'';\n" +
                "            newJSON.count = item[1]+'';\n" +
                "            newJSON.displayPercents = item[2]+'';\n" +
                "            chartData.push(newJSON);\n" +
                "        }" +
                "        function formatCurrency(num) {\n" +
                "            return num.toFixed(2).replace(/(\\d)(?=(\\d{3})+\\.)/g, \"$1,\").replace('.00', '');\n" +
                "        }\n" +
                "\n" +
                "\n" +
                "        AmCharts.ready(function() {\n" +
                "            // PIE CHART\n" +
                "            chart = new AmCharts.AmPieChart();\n" +
                "\n" +
                "            chart.colors = data.result.color;\n" +
                "            chart.dataProvider = chartData;\n" +
                "            chart.titleField = \"country\";\n" +
                "            chart.valueField = \"count\";\n" +
                "            chart.descriptionField = \"displayPercents\";\n" +
                "            chart.innerRadius = \"55%\";\n" +
                "            chart.radius = \"28%\";\n" +
                "            chart.labelRadius = 15;\n" +
                "            chart.labelText = '[[value]]';\n" +
                "            chart.fontFamily = 'Helvetica';\n" +
                "            chart.fontSize = 10;\n" +
                "            chart.marginTop = 50;\n" +
                "            chart.marginBottom = 0;\n" +
                "            chart.marginLeft = 0;\n" +
                "            chart.marginRight = 0;\n" +
                "            chart.pullOutRadius = 0;\n" +
                "            chart.outlineThickness = 0;\n" +
                "            chart.allLabels = [{\n" +
                "                \"text\": \"Total\",\n" +
                "                \"align\": \"center\",\n" +
                "                \"bold\": false,\n" +
                "                \"y\": \"50%\",\n" +
                "                \"size\": 12\n" +
                "            }, {\n" +
                "\"text\": formatCurrency(data.result.total),\n" +
                "                \"align\": \"center\",\n" +
                "                \"bold\": true,\n" +
                "                \"y\": \"55%\",\n" +
                "                \"size\": 12,\n" +
                "            }];\n" +
                "\n" +
                "            chart.balloonText = '';\n" +
                "\n" +
                "            //animation\n" +
                "            chart.sequencedAnimation = false;\n" +
                "            // chart.startEffect = \"elastic\";\n" +
                "            chart.startDuration = 0;\n" +
                "\n" +
                "            // the following two lines makes the chart 3D\n" +
                "            chart.depth3D = 5;\n" +
                "            chart.angle = 5;\n" +
                "\n" +
                "            chart.addListener(\"dataUpdated\", function() {\n" +
                "                console.log('Chart is rendered.');\n" +
                "\n" +
                "                $('text').each(function(index, item) {\n" +
                "                    //tspan obj\n" +
                "                    var obj = $(item).find('tspan')[1];\n" +
                "                    var y = parseInt($(obj).attr('y')) + 0;\n" +
                "\n" +
                "                    // $(obj).css('font-size','18px');\n" +
                "                    $(obj).attr('y', y);\n" +
                "\n" +
                "                    //text obj\n" +
                "                    obj = $(item);\n" +
                "\n" +
                "                    var xPos = parseInt($(obj).attr('transform').split(',')[0].replace('translate(', ''));\n" +
                "                    var yPos = parseInt($(obj).attr('transform').split(',')[1].replace(')', ''));\n" +
                "                    // console.log(xPos+','+yPos);\n" +
                "\n" +
                "                    // $(obj).attr('transform','translate('+xPos+','+(yPos-15)+')');\n" +
                "                });\n" +
                "            });\n" +
                "\n" +
                "            chart.addListener('clickSlice', function(d) {\n" +
                "                var dataItem = d.dataItem;\n" +
                "                JsBridge.onSelect(dataItem.index);\n" +
                "                console.log(dataItem.index + ',' + dataItem.title + ',' + dataItem.value);\n" +
                "            });\n" +
                "\n" +
                "            // WRITE\n" +
                "            chart.write(\"chart\");\n" +
                "        });\n" +
                "\n" +
                "        $('#chart').css({\n" +
                "            'width': screenWidth,\n" +
                "            'height': screenHeight\n" +
                "        });\n" +
                "    });\n" +
                "    </script>\n" +
                "    <style>\n" +
                "    html {\n" +
                "        font-family: 'Helvetica';\n" +
                "    }\n" +
                "    \n" +
                "    #chart {\n" +
                "        margin: 0px;\n" +
                "        left: 0px;\n" +
                "        top: 0px;\n" +
                "        position: absolute;\n" +
                "        padding: 0px;\n" +
                "        margin-top: -20px;\n" +
                "    }\n" +
                "    \n" +
                "    path {\n" +
                "        stroke-opacity: .6;\n" +
                "    }\n" +
                "    \n" +
                "    path[fill=\"#FFFFFF\"] {\n" +
                "        stroke-opacity: 0;\n" +
                "    }\n" +
                "    </style>\n" +
                "</head>\n" +
                "\n" +
                "<body>\n" +
                "    <div id=\"chart\"></div>\n" +
                "</body>\n" +
                "\n" +
                "</html>";
    }
}
